/*
 * Audio content item that stores an Id and a file name; Simple XML writes its type value as an
 * attribute of the element.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteAudio implements ANoteContent {

	@Attribute
	public String type = "AudioContent";

	@Element
	public String Id;
	
	@Element
	public String filename;

	public NoteAudio() {

	}

	public NoteAudio(String id, String filename) {
		this.Id = id;
		this.filename = filename;
	}
}
