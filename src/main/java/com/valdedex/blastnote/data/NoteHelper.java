/*
 * Keeps one shared DBHandler and merges single content items into a note before saving it.
 * registerContext must run before addNoteContent, because the write goes through the static db.
 * addNoteContent passes the note's list to replaceNote, which chooses a finder by the item's
 * runtime class. The finder's index decides between replacing in place and appending, and the
 * whole note is then written through db.updateNote.
 */
package com.valdedex.blastnote.data;

import android.content.Context;

import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;

import java.util.ArrayList;
import java.util.List;

public class NoteHelper {
	/**
	 * Shared by every caller and null until registerContext runs.
	 */
	public static DBHandler db;

	/**
	 * Only the first call creates the handler; later calls keep it and ignore the new context.
	 */
	public static void registerContext(Context context) {
		if (!isReady())
			db = new DBHandler(context);
	}

	public static boolean isReady() {
		return db != null;
	}

	/**
	 * Upserts one content item, then writes the whole note back under note.Id. The list is changed
	 * in place, so the caller's Note keeps the change even if the write fails. Returns false when
	 * the write fails, a null db included; the exception is printed.
	 */
	public static boolean addNoteContent(Note note, ANoteContent noteContent) {
		// null notecontents
		if (note.Contents == null)
			note.Contents = new ArrayList<ANoteContent>();
		// replace or add
		note.Contents = replaceNote(note.Contents, noteContent);
		// call update note
		try {
			db.updateNote(note.Id, note);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Upserts by class and Id: a match is replaced at its index, otherwise the item is appended.
	 * Example: with [NoteText "a", NoteImage "a"], a NoteText "a" replaces index 0, while a
	 * NoteImage "b" is appended at index 2. The same list object is returned.
	 */
	private static List<ANoteContent> replaceNote(List<ANoteContent> contents,
			ANoteContent notenya) {
		int index = -1;

		// Only the seven classes tested here are merged. Any other ANoteContent, such as NoteVideo
		// or NoteProperties, matches no branch and leaves the list unchanged, yet addNoteContent
		// still writes the note.
		if (notenya instanceof NoteText) {
			index = findNoteText(contents, ((NoteText) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} else if (notenya instanceof NoteImage) {
			index = findNoteImage(contents, ((NoteImage) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} else if (notenya instanceof NoteLink) {
			index = findNoteLink(contents, ((NoteLink) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} else if (notenya instanceof NoteList) {
			index = findNoteList(contents, ((NoteList) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		}else if (notenya instanceof NoteAudio) {
			index = findNoteAudio(contents, ((NoteAudio) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} else if (notenya instanceof NoteLocation) {
			index = findNoteLocation(contents, ((NoteLocation) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} else if (notenya instanceof NoteQuote) {
			index = findNoteQuote(contents, ((NoteQuote) notenya).Id);
			if (index > -1)
				contents.set(index, notenya);
			else
				contents.add(notenya);
		} 

		return contents;
	}

	/**
	 * Linear scan that returns the first index holding a NoteText with this Id, or -1. Only items
	 * of the same class are compared, so a NoteImage with the same Id never matches. Each stored
	 * NoteText needs a non-null Id because equals is called on it, and a null idcontent never
	 * matches, so the item is appended.
	 */
	private static int findNoteText(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteText
					&& ((NoteText) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}

	/**
	 * Same scan as findNoteText, limited to NoteImage items.
	 */
	private static int findNoteImage(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteImage
					&& ((NoteImage) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}
	
	/**
	 * Same scan, limited to NoteAudio items.
	 */
	private static int findNoteAudio(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteAudio
					&& ((NoteAudio) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}

	/**
	 * Same scan, limited to NoteLink items.
	 */
	private static int findNoteLink(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteLink
					&& ((NoteLink) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}
	
	/**
	 * Same scan, limited to NoteList items.
	 */
	private static int findNoteList(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteList
					&& ((NoteList) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}

	/**
	 * Same scan, limited to NoteLocation items.
	 */
	private static int findNoteLocation(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteLocation
					&& ((NoteLocation) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}

	/**
	 * Same scan, limited to NoteQuote items.
	 */
	private static int findNoteQuote(List<ANoteContent> contents,
			String idcontent) {
		for (int i = 0; i < contents.size(); i++)
			if (contents.get(i) instanceof NoteQuote
					&& ((NoteQuote) contents.get(i)).Id.equals(idcontent))
				return i;

		return -1;
	}

}
