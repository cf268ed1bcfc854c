/*
 * Pairs a Note with a selection flag and carries no Simple XML annotations.
 */
package com.valdedex.blastnote.data.note;

public class NoteMulticheck {
	public Note note;
	public boolean selected;
	
	public NoteMulticheck(Note note, boolean selected) {
		this.note = note;
		this.selected = selected;
	}
	
	public NoteMulticheck() {
		
	}

}
