/*
 * One note that Simple XML maps to a Note element holding an id, title, dates, a download count,
 * an optional link, its content items and a reminder. Elements without required = false must be
 * present when reading, so Link and Contents are the only optional ones.
 */
package com.valdedex.blastnote.data.note;

import com.valdedex.blastnote.system.Reminder;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Note")
public class Note {
	@Element(required = false)
	public String Link;
	
	@Element
	public int DownloadNumber = 0;

	@Element
	public String Id;

	@Element
	public String Title;

	@Element
	public String Date;

	@Element
	public String ExpireDate;

	/**
	 * Holds items of any ANoteContent class; NoteHelper upserts into it by class and Id.
	 */
	@ElementList(required = false)
	public List<ANoteContent> Contents;
	
	@Element
	public Reminder Reminder;

	public Note() {

	}

	public Note(String id, String title, String date, int downloadnumber,
			List<ANoteContent> contents, String ExpireDate, Reminder reminder) {
		this.Id = id;
		this.Title = title;
		this.Date = date;
		this.DownloadNumber = downloadnumber;
		this.ExpireDate=ExpireDate;
		this.Contents = contents;
		this.Reminder=reminder;
	}
}
