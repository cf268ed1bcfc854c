/*
 * Quote content item with an Id and an optional quote text and source.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteQuote implements ANoteContent {

	@Attribute
	public String type = "QuoteContent";

	@Element
	public String Id;
	
	@Element(required=false)
	public String Quote;

	@Element(required=false)
	public String Source;

	public NoteQuote() {

	}

	/**
	 * Takes the source before the quote, the reverse of the field order above.
	 */
	public NoteQuote(String id, String Source,
			String quote) {
		this.Id = id;
		this.Quote = quote;
		this.Source = Source;
	}
}
