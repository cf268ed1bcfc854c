package com.valdedex.blastnote.system;

import org.simpleframework.xml.Element;

/**
 * Reminder of a note. Repeat is in days: 0 fires once, -1 means the note has no reminder.
 */
public class Reminder {
	@Element
	public String Date;

	@Element
	public int Repeat;

	public Reminder() {

	}

	public Reminder(String date, int repeat) {
		this.Date = date;
		this.Repeat = repeat;
	}
}
