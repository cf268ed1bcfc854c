/*
 * Text content item with a required Id and an optional title and body, serialized by Simple XML
 * with a type attribute.
 */
package com.valdedex.blastnote.data.note;

import com.valdedex.blastnote.utils.SimpleXMLStringConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class NoteText implements ANoteContent {
	@Attribute
	public String type = "TextContent";

	@Element
	public String Id;

	@Element(required = false)
	@Convert(SimpleXMLStringConverter.class)
	public String Title;

	@Element(required = false)
	@Convert(SimpleXMLStringConverter.class)
	public String Text;

	public NoteText() {

	}

	public NoteText(String id, String title, String text) {
		this.Id = id;
		this.Title = title;
		this.Text = text;
	}
}
