/*
 * Location content item that pairs a required title with a Coordinate, which Simple XML writes as
 * a nested element.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class NoteLocation implements ANoteContent {

	@Attribute
	public String type = "LocationContent";
	
	@Element
	public String Id;

	@Element
	public String Title;

	@Element
	public Coordinate Coordinate;

	public NoteLocation() {

	}

	/**
	 * Stores the given Coordinate object itself, so later changes to it show through.
	 */
	public NoteLocation(String id, String title,
			Coordinate coord) {
		this.Id = id;
		this.Title = title;
		this.Coordinate = coord;
	}
}
