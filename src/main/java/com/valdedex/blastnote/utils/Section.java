package com.valdedex.blastnote.utils;

/**
 * One entry of a side menu: the id the menu's click handler switches on, the shown title and the
 * name of the drawable shown as its icon.
 */
public class Section {
	private int id;
	private String title;
	private String icon;

	public Section(int id, String title, String icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
