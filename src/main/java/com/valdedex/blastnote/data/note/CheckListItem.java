/*
 * One checklist entry that Simple XML writes as a CheckListItem element with its Id, text and
 * checked flag.
 */
package com.valdedex.blastnote.data.note;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CheckListItem")
public class CheckListItem {
	@Element
	public String Id;
	@Element
	public String Text;
	@Element
	public boolean IsCheck;

	public CheckListItem() {

	}

	/**
	 * New items start unchecked.
	 */
	public CheckListItem(String id, String text) {
		Id = id;
		Text = text;
		IsCheck = false;
	}
}
