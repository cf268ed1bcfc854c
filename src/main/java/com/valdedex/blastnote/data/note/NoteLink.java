/*
 * Link content item with an optional title and a required link, serialized by Simple XML with a
 * type attribute.
 */
package com.valdedex.blastnote.data.note;

import android.util.Log;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteLink implements ANoteContent {

	@Attribute
	public String type = "LinkContent";
	
	@Element
	public String Id;
	
	@Element(required=false)
	public String Title;

	@Element
	public String Link;

	public NoteLink() {

	}

	public NoteLink(String id, String title, String link) {
		this.Id = id;
		this.Title = title;
		this.Link = link;
	}
	
	/**
	 * Writes Id, Title and Link to the log at error level under the tag "Note", one line per
	 * field.
	 */
	public void printAll(){
		Log.e("Note","Id:"+this.Id);
		Log.e("Note","Title:"+this.Title);
		Log.e("Note","Link:"+this.Link);
	}
}
