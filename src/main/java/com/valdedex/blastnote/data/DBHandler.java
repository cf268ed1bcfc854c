/*
 * Keeps notes and a queue table in a local SQLite database through SQLiteOpenHelper. Each note is
 * serialized to XML with the Simple XML Persister and stored whole in one text column, keyed by a
 * generated string in idgen, so lookups by link, search and some id lookups load every row and
 * parse it in Java. Queue rows hold plain text fields and are read back in ascending order of
 * their SQLite-assigned idauto key. Most write methods open the database, change it and close it,
 * while updateNote(SQLiteDatabase, Note) and getAllOldDB work on a database handed in, so
 * onUpgrade can migrate version 1 rows in place. Static helpers build random ids and link codes,
 * and a group of methods turns dates into offset strings with a colon and back.
 */
package com.valdedex.blastnote.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteQueue;

import java.io.File;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DBHandler extends SQLiteOpenHelper {

	boolean debugging = true;

	/**
	 * Raising this above the installed value makes SQLiteOpenHelper call onUpgrade, which migrates
	 * only from an old version of 1.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "NoteDB";

	private static final String TABLE_NOTE = "note";

	private static final String KEY_NOTE_ID = "id";
	private static final String KEY_NOTE_ID_GENERATE = "idgen";
	private static final String KEY_NOTE_VALUE = "value";

	/**
	 * Projection for the idgen lookups, which read only the value column from it.
	 */
	private static final String[] COLUMNS_NOTE = { KEY_NOTE_ID,
			KEY_NOTE_ID_GENERATE, KEY_NOTE_VALUE };

	private static final String TABLE_NOTE_QUEUE = "queue";
	private static final String KEY_NOTE_QUEUE_ID_AUTO = "idauto";
	private static final String KEY_NOTE_QUEUE_ID = "id";
	private static final String KEY_NOTE_QUEUE_TITLE = "title";
	private static final String KEY_NOTE_QUEUE_PROGRESS = "progress";
	private static final String KEY_NOTE_QUEUE_LINK = "link";
	private static final String KEY_NOTE_QUEUE_PASS = "pass";

	/**
	 * Projection for getQueueById; idauto is also the sort key for getFirstQueue and getAllQueue.
	 */
	private static final String[] COLUMNS_NOTE_QUEUE = { KEY_NOTE_QUEUE_ID_AUTO,
			KEY_NOTE_QUEUE_ID, KEY_NOTE_QUEUE_TITLE, KEY_NOTE_QUEUE_PROGRESS, KEY_NOTE_QUEUE_LINK, KEY_NOTE_QUEUE_PASS };

	/**
	 * One Persister reused for every XML read and write of Note objects in this class.
	 */
	Serializer serializer = new Persister();

	/**
	 * Shared static source for all the id and link generators below.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	Context context;

	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// id is an INTEGER PRIMARY KEY, so SQLite assigns it when addNote inserts without it and
		// it reflects insertion order; idgen is the string key most methods match notes by, and
		// value holds the note's whole XML.
		String CREATE_NOTE_TABLE = "CREATE TABLE note ( "
				+ "id INTEGER PRIMARY KEY, " + "idgen TEXT,"
				+ "value TEXT)";

		// idauto is assigned by SQLite in the same way and gives the queue its first-in order; the
		// text id is what getQueueById and deleteQueue match.
		String CREATE_NOTE_QUEUE_TABLE = "CREATE TABLE queue (idauto INTEGER PRIMARY KEY," + "id TEXT,"
				+ "title TEXT," + "progress TEXT," + "link TEXT, pass TEXT)";

		db.execSQL(CREATE_NOTE_TABLE);
        db.execSQL(CREATE_NOTE_QUEUE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 stored XML whose class attributes name the content types under an older
		// package, so every row is read with those names rewritten and saved back; rows are
		// matched by the Note's Id against idgen, and a failure on one note is logged while the
		// rest continue.
		if(oldVersion == 1) {
			List<Note> notes = getAllOldDB(db);
			for (Note note : notes) {
				try {
					updateNote(db, note);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.e("DBHandler", "updateDB blastnote");
		}
	}

	public void addQueue(String id, String title, String link, String pass) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_QUEUE_ID, id);
		values.put(KEY_NOTE_QUEUE_TITLE, title);
		values.put(KEY_NOTE_QUEUE_LINK, link);
		values.put(KEY_NOTE_QUEUE_PASS, pass);
		// Progress starts as an empty string rather than null for each new queue entry.
		values.put(KEY_NOTE_QUEUE_PROGRESS, "");

		db.insert(TABLE_NOTE_QUEUE, null, values);

		db.close();
	}

	public NoteQueue getQueueById(String idnote) {
		NoteQueue queue = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NOTE_QUEUE, COLUMNS_NOTE_QUEUE, KEY_NOTE_QUEUE_ID
				+ " = ?", new String[] { String.valueOf(idnote) }, null, null,
				null, null);

		if (cursor != null) {
			// On an empty result moveToFirst leaves the cursor before the first row, so the first
			// getString throws CursorIndexOutOfBoundsException and the catch turns that into a
			// null result.
			cursor.moveToFirst();
			try {
				queue = new NoteQueue();
				queue.id = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_ID));
				queue.title = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_TITLE));
				queue.link = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_LINK));
				queue.progress = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PROGRESS));
				queue.pass = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PASS));
			} catch (CursorIndexOutOfBoundsException e) {
				// no queue entry with this id
				queue = null;
			}
			cursor.close();
		}
		return queue;
	}

	public NoteQueue getFirstQueue() {
		// Returned even when the queue is empty, so callers then get a NoteQueue with no fields
		// filled in rather than null.
		NoteQueue note = new NoteQueue();
		// Ascending idauto puts the lowest remaining key first, which is the earliest entry still
		// in the table.
		String query = "SELECT * FROM " + TABLE_NOTE_QUEUE + " ORDER BY " + KEY_NOTE_QUEUE_ID_AUTO + " ASC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			note.id = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_ID));
			note.title = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_TITLE));
			note.link = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_LINK));
			note.progress = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PROGRESS));
			note.pass = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PASS));
		}
		cursor.close();

		return note;
	}

	/**
	 * Formats with a numeric zone such as +0700 and then puts a colon after the sign and hour
	 * digits, so +0700 becomes +07:00; the copy loop only starts counting once it meets a '+', so
	 * the colon is added only for offsets written with '+'.
	 */
	public String datetoString(Date date) {
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ", Locale.US);
		String hasil = fjam.format(date);

		String temp = "";
		boolean penampung = false;
		int ii = 0;

		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+') {
				penampung = true;
			}

			if (penampung == true) {
				temp = temp + hasil.charAt(i);
				ii++;
				// ii counts characters from the '+' on; after the third one ('+', '0', '7' in
				// +0700) the colon goes in.
				if (ii == 3) {
					temp = temp + ":";
				}
			} else {
				temp = temp + hasil.charAt(i);
			}
		}
		hasil = temp;

		return hasil;
	}

	/**
	 * Same conversion as datetoString, applied to the current time from the default Calendar.
	 */
	public String getNowDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ", Locale.US);

		Date date = c.getTime();
		String hasil = fjam.format(date);

		String temp = "";
		boolean penampung = false;
		int ii = 0;

		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+') {
				penampung = true;
			}

			if (penampung == true) {
				temp = temp + hasil.charAt(i);
				ii++;
				if (ii == 3) {
					temp = temp + ":";
				}
			} else {
				temp = temp + hasil.charAt(i);
			}
		}
		hasil = temp;

		return hasil;
	}

	/**
	 * Same conversion as datetoString, applied to the time held in the given Calendar.
	 */
	public String getDateByCal(Calendar c) {
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ", Locale.US);

		Date date = c.getTime();
		String hasil = fjam.format(date);

		String temp = "";
		boolean penampung = false;
		int ii = 0;

		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+') {
				penampung = true;
			}

			if (penampung == true) {
				temp = temp + hasil.charAt(i);
				ii++;
				if (ii == 3) {
					temp = temp + ":";
				}
			} else {
				temp = temp + hasil.charAt(i);
			}
		}
		hasil = temp;

		return hasil;
	}

	/**
	 * Undoes the colon insertion by dropping the fourth character counted from '+', so +07:00
	 * becomes +0700 again for the Z pattern letters; a string that does not parse is logged and
	 * null is returned.
	 */
	public Date stringtoDate(String hasil) {
		Date date = null;

		String temp = "";
		boolean penampung = false;
		int ii = 0;

		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+') {
				penampung = true;
			}

			if (penampung == true) {
				ii++;
				if (ii != 4)
					temp = temp + hasil.charAt(i);
			} else {
				temp = temp + hasil.charAt(i);
			}
		}

		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZZZZZ", Locale.US);

		try {
			date = fjam.parse(temp);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * The row id is left for SQLite to assign; if serialization throws, the row is still inserted
	 * with an empty value string.
	 */
	public void addNote(String idgenerate, Note note) {
		SQLiteDatabase db = this.getWritableDatabase();

		StringWriter stringWriter = new StringWriter();
		String xml = "";
		try {
			serializer.write(note, stringWriter);
			xml = stringWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_ID_GENERATE, idgenerate);
		values.put(KEY_NOTE_VALUE, xml);

		db.insert(TABLE_NOTE, null, values);

		db.close();
	}

	/**
	 * An empty result or XML that fails to parse throws inside the try, and the empty catch leaves
	 * the result null.
	 */
	public Note getNoteByGen(String idGen) {
		Note note = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NOTE, COLUMNS_NOTE, KEY_NOTE_ID_GENERATE
				+ " = ?", new String[] { String.valueOf(idGen) }, null, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			try {
				String kuda = cursor.getString(cursor.getColumnIndex(
						KEY_NOTE_VALUE));
				note = serializer.read(Note.class, kuda);
			} catch (Exception e) {
			}
			cursor.close();
		}
		return note;
	}

	public String getStringNoteByGen(String idGen) {
		String note = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NOTE, COLUMNS_NOTE, KEY_NOTE_ID_GENERATE
				+ " = ?", new String[] { String.valueOf(idGen) }, null, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			note = cursor.getString(cursor.getColumnIndex(
					KEY_NOTE_VALUE));
		}
		return note;
	}

	/**
	 * Parser errors are thrown to the caller; the list returned is the Contents field of the
	 * freshly parsed Note.
	 */
	public List<ANoteContent> getNoteContentByGen(String idGen) throws Exception {
		List<ANoteContent> contents = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NOTE, COLUMNS_NOTE, KEY_NOTE_ID_GENERATE
				+ " = ?", new String[] { String.valueOf(idGen) }, null, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			Note note = serializer.read(Note.class, cursor.getString(cursor
					.getColumnIndex(KEY_NOTE_VALUE)));
			contents = note.Contents;
		}
		return contents;
	}

	/**
	 * Uses the database passed in and neither opens nor closes it, which lets onUpgrade call it on
	 * the database being upgraded, where asking the helper for the database again would fail; the
	 * row is found by note.Id in idgen and nothing changes when none matches.
	 */
	public void updateNote(SQLiteDatabase db, Note note) throws Exception {
		StringWriter stringWriter = new StringWriter();
		serializer.write(note, stringWriter);

		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_VALUE, stringWriter.toString());

		db.update(TABLE_NOTE, values, KEY_NOTE_ID_GENERATE + " = ? ",
				new String[] { String.valueOf(note.Id) });
	}

	/**
	 * Replaces only the value column of every row whose idgen equals idGen; no row is inserted
	 * when none matches.
	 */
	public void updateNote(String idGen, Note note) throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();

		StringWriter stringWriter = new StringWriter();
		serializer.write(note, stringWriter);

		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_VALUE, stringWriter.toString());

		db.update(TABLE_NOTE, values, KEY_NOTE_ID_GENERATE + " = ? ",
				new String[] { String.valueOf(idGen) });

		db.close();
	}

	/**
	 * Reads the note, sets its Link and writes the whole XML back under the same idgen.
	 */
	public void addLinkNote(String idGen, String link) {
		Note note = getNoteByGen(idGen);
		note.Link = link;
		try {
			updateNote(idGen, note);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNoteLink(String idGen) {
		SQLiteDatabase db = this.getReadableDatabase();
		db.query(TABLE_NOTE, COLUMNS_NOTE, KEY_NOTE_ID_GENERATE
				+ " = ?", new String[] { String.valueOf(idGen) }, null, null,
				null, null).close();

		Note note = getNoteByGen(idGen);
		// A note counts as linked whenever its Link is non-null, even if it is empty.
		if (note.Link == null)
			return false;
		else
			return true;
	}

	/**
	 * One entry per note that parses, newest row id first; notes without a link add null.
	 */
	public List<String> getAllLink() {
		List<String> datalink = new ArrayList<String>();
		List<Note> notes = getAllNote();

		for (Note note : notes) {
			datalink.add(note.Link);
		}

		return datalink;
	}

	/**
	 * Scans newest first, so among notes sharing a link the one with the highest row id is
	 * returned; null when none matches.
	 */
	public Note getByLinkNote(String link) {

		List<Note> notes = getAllNote();

		for (Note note : notes) {
			if (note.Link != null) {
				if (note.Link.equals(link)) {
					return note;
				}
			}
		}

		return null;
	}

	/**
	 * For each object in the array its "link" is compared with the stored links, and on a match
	 * that note's DownloadNumber takes the object's "count" and is saved under its Id. Example: an
	 * object with link ABCDEF and count 5 sets DownloadNumber to 5 on the newest note whose Link
	 * is ABCDEF.
	 */
	public void updateView(JSONArray jsonArray) {
		Note note;
		List<String> alllink = getAllLink();

		for (int i = 0; i < jsonArray.length(); i++)
			for (int j = 0; j < (alllink.size()); j++) {
				try {
					if (jsonArray.getJSONObject(i).getString("link")
							.equals(alllink.get(j))) {
						note = getByLinkNote(alllink.get(j));

						if (note != null) {
							note.DownloadNumber = jsonArray.getJSONObject(i)
									.getInt("count");
							updateNote(note.Id, note);
						}
						// Stops comparing stored links for this JSON object once one matched, even
						// when the note lookup returned null.
						break;
					}
				} catch (JSONException e) {
					// A missing key or wrong value type only skips the current comparison; both
					// loops go on.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Null both when the note is missing and when it has no link.
	 */
	public String getNoteLink(String idGen) {
		Note note = getNoteByGen(idGen);
		return note != null ? note.Link : null;
	}

	/**
	 * Rows whose XML cannot be parsed are logged and left out, so the list can be shorter than
	 * getNoteCount.
	 */
	public List<Note> getAllNote() {
		List<Note> notes = new LinkedList<Note>();

		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					note = serializer.read(Note.class, cursor.getString(cursor
							.getColumnIndex(KEY_NOTE_VALUE)));
					notes.add(note);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return notes;
	}

	/**
	 * Reads from the database given by onUpgrade; each replacement maps one content class
	 * attribute from the old package to com.valdedex.blastnote.data.note before the XML is parsed.
	 */
	public List<Note> getAllOldDB(SQLiteDatabase db) {
		List<Note> notes = new LinkedList<Note>();

		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " DESC";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					String value_result = cursor.getString(cursor
							.getColumnIndex(KEY_NOTE_VALUE));
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteQuote\"", " class=\"com.valdedex.blastnote.data.note.NoteQuote\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteLocation\"", " class=\"com.valdedex.blastnote.data.note.NoteLocation\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteAudio\"", " class=\"com.valdedex.blastnote.data.note.NoteAudio\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteVideo\"", " class=\"com.valdedex.blastnote.data.note.NoteVideo\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteList\"", " class=\"com.valdedex.blastnote.data.note.NoteList\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteLink\"", " class=\"com.valdedex.blastnote.data.note.NoteLink\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteImage\"", " class=\"com.valdedex.blastnote.data.note.NoteImage\"");
					value_result = value_result.replaceAll(" class=\"com.valdedex.blastnote.NoteText\"", " class=\"com.valdedex.blastnote.data.note.NoteText\"");
					note = serializer.read(Note.class, value_result);
					notes.add(note);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		return notes;
	}

	/**
	 * Returns the stored XML text unparsed, newest first, including rows that would fail to parse.
	 */
	public List<String> getAllNoteString() {
		List<String> notes = new LinkedList<String>();

		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				notes.add(cursor.getString(cursor.getColumnIndex(KEY_NOTE_VALUE)));
			} while (cursor.moveToNext());
		}
		return notes;
	}

	/**
	 * Matches querysearch as a case-sensitive substring of the raw XML, so tag and attribute text
	 * can match as well as note text, and an empty query matches every row; matching rows that
	 * fail to parse are skipped.
	 */
	public List<Note> searchNote(String querysearch) {
		List<Note> notes = new LinkedList<Note>();

		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					if (cursor.getString(cursor.getColumnIndex(
							KEY_NOTE_VALUE)).contains(querysearch)) {
						note = serializer.read(Note.class,
								cursor.getString(cursor.getColumnIndex(
										KEY_NOTE_VALUE)));
						notes.add(note);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		return notes;
	}

	/**
	 * Queue entries in ascending idauto order, the same order getFirstQueue takes its head from.
	 */
	public List<NoteQueue> getAllQueue() {
		List<NoteQueue> notes = new LinkedList<NoteQueue>();

		String query = "SELECT * FROM " + TABLE_NOTE_QUEUE + " ORDER BY " + KEY_NOTE_QUEUE_ID_AUTO + " ASC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				NoteQueue note = new NoteQueue();

				note.id = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_ID));
				note.pass = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PASS));
				note.progress = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_PROGRESS));
				note.link = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_LINK));
				note.title = cursor.getString(cursor.getColumnIndex(KEY_NOTE_QUEUE_TITLE));
				notes.add(note);

			} while (cursor.moveToNext());
		}
		return notes;
	}

	/**
	 * Parses rows oldest first and compares each Note's Id; a row that fails to parse or has a
	 * null Id ends in the catch and is skipped, and null comes back when none matches.
	 */
	public Note getNote(String generatedId) {
		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " ASC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					note = serializer.read(Note.class, cursor.getString(cursor
							.getColumnIndex(KEY_NOTE_VALUE)));

					if (note.Id.equals(generatedId))
						return note;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		return null;
	}

	/**
	 * Same scan as getNote but returns the SQLite row id, or 0 when no note matches.
	 */
	public int getNoteId(String generatedId) {
		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " ASC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					note = serializer.read(Note.class, cursor.getString(cursor
							.getColumnIndex(KEY_NOTE_VALUE)));

					if (note.Id.equals(generatedId))
						return cursor.getInt(cursor.getColumnIndex(
								KEY_NOTE_ID));

				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		return 0;
	}

	public void addContentNote(String generatedId, Object content) {
		String query = "SELECT * FROM " + TABLE_NOTE + " ORDER BY "
				+ KEY_NOTE_ID + " ASC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Note note = null;

				try {
					note = serializer.read(Note.class, cursor.getString(cursor
							.getColumnIndex(KEY_NOTE_VALUE)));

					if (note.Id.equals(generatedId)) {
						StringWriter stringWriter = new StringWriter();
						serializer.write(note, stringWriter);

						String xml = stringWriter.toString();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Counts all note rows, including ones whose XML would not parse.
	 */
	public int getNoteCount() {
		String query = "SELECT  * FROM " + TABLE_NOTE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		return cursor.getCount();
	}

	public int getQueueCount() {
		String query = "SELECT  * FROM " + TABLE_NOTE_QUEUE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		return cursor.getCount();
	}

	/**
	 * Deletes every row with this idgen; nothing happens when none matches.
	 */
	public void deleteNote(String idGen) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NOTE, KEY_NOTE_ID_GENERATE + " = ?",
				new String[] { idGen });

		db.close();
	}

	/**
	 * Deletes every queue entry whose text id equals idnote.
	 */
	public void deleteQueue(String idnote) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NOTE_QUEUE, KEY_NOTE_QUEUE_ID + " = ?",
				new String[] { idnote });

		db.close();
	}

	/**
	 * mkdirs returns false when the folder already exists as well as on failure, and the path is
	 * returned either way.
	 */
	public String getExternalpath() {
		File pathnote = new File(Environment.getExternalStorageDirectory(),
				"PolosNote");
		if (!pathnote.mkdirs()) {
		}

		return pathnote.getPath();
	}

	public static char getChar() {
		// nextInt(26) gives 0 to 25; adding 97 maps it onto 'a' to 'z'.
		int hasil = RANDOM.nextInt(26) + 97;
		return (char) hasil;
	}

	public static int getInt() {
		// One decimal digit, 0 to 9.
		return RANDOM.nextInt(10);
	}

	/**
	 * 36 characters, each chosen with equal odds to be a lowercase letter or a digit.
	 */
	public static String generateID() {
		int max = 36;
		String hasil = "";
		for (int i = 0; i < max; i++) {

			if (RANDOM.nextBoolean() == true) {
				hasil = hasil + DBHandler.getChar();
			} else {
				hasil = hasil + DBHandler.getInt();
			}
		}

		return hasil;
	}

	/**
	 * Eight random digits; leading zeros stay because the result is a string, for example
	 * 00420917.
	 */
	public static String generateIDContent() {
		int max = 8;
		String hasil = "";
		for (int i = 0; i < max; i++) {
			hasil = hasil + DBHandler.getInt();
		}
		return hasil;
	}

	// public link generate

	public static char getCharLarge() {
		// 65 to 90 maps onto 'A' to 'Z'.
		int hasil = RANDOM.nextInt(26) + 65;
		return (char) hasil;
	}

	/**
	 * Six uppercase letters, giving 26^6 = 308,915,776 possible codes.
	 */
	public static String genLinkId() {
		int max = 6;
		String hasil = "";
		for (int i = 0; i < max; i++) {
			hasil = hasil + DBHandler.getCharLarge();
		}

		return hasil;
	}

}
