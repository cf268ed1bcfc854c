/*
 * Video content item storing an Id and a file name; NoteHelper's merge has no branch for it, so
 * addNoteContent never adds one.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteVideo implements ANoteContent {

	@Attribute
	public String type = "VideoContent";

	@Element
	public String Id;
	
	@Element
	public String filename;

	public NoteVideo() {

	}

	public NoteVideo(String id, String filename) {
		this.Id = id;
		this.filename = filename;
	}
}
