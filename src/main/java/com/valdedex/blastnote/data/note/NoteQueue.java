/*
 * Plain holder of five strings, set together by the five-argument constructor and carrying no
 * Simple XML annotations.
 */
package com.valdedex.blastnote.data.note;

public class NoteQueue {
	public String id;
	public String title;
	public String progress;
	public String link;
	public String pass;

	public NoteQueue() {

	}

	public NoteQueue(String id, String title, String progress, String link,
			String pass) {
		this.id = id;
		this.title = title;
		this.progress = progress;
		this.link = link;
		this.pass = pass;
	}
}
