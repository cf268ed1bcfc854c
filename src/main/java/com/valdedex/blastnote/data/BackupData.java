/*
 * Simple XML root "BackupData" holding the backed-up notes as an element list.
 */
package com.valdedex.blastnote.data;

import com.valdedex.blastnote.data.note.Note;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="BackupData")
public class BackupData {
	
	@ElementList
	public List<Note> Notes;

	
}
