/*
 * Content item holding only a title and a date, with no Simple XML annotations.
 */
package com.valdedex.blastnote.data.note;

public class NoteProperties implements ANoteContent {

	public String title;
	public String date;

	public NoteProperties() {

	}

	public NoteProperties(String title, String date) {
		this.title = title;
		this.date = date;
	}
}
