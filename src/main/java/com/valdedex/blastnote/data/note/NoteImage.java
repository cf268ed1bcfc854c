/*
 * Image content item that stores an Id and an image name; Simple XML writes its type value as an
 * attribute of the element.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteImage implements ANoteContent {

	@Attribute
	public String type = "ImageContent";

	@Element
	public String Id;

	@Element
	public String ImageName;

	public NoteImage() {

	}

	public NoteImage(String id, String imagename) {
		this.Id = id;
		this.ImageName = imagename;
	}
}
