/*
 * Checklist content item that holds an Id, an optional title and a list of CheckListItem entries,
 * serialized by Simple XML.
 */
package com.valdedex.blastnote.data.note;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class NoteList implements ANoteContent {

	@Attribute
	public String type = "ChecklistContent";

	/**
	 * Starts as an empty list, but the three-argument constructor replaces it with whatever list
	 * it is given, null included.
	 */
	@ElementList(required = false)
	public List<CheckListItem> Items = new ArrayList<CheckListItem>();

	@Element
	public String Id;

	@Element(required = false)
	public String Title;

	public NoteList() {

	}

	public NoteList(String id, String title, List<CheckListItem> item) {
		this.Id = id;
		this.Title = title;
		this.Items = item;
	}
}
