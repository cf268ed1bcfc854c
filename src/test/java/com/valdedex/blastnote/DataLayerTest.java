/*
 * Tests the data layer with no screen. It covers DBHandler's note and queue tables, NoteHelper's
 * rule for adding an item to a note, and BackupHelper's zip round trip with media files. It also
 * checks opening a database left at schema version 1. The note() helper fixes every field but id,
 * title and items, so notes differ only where a test needs them to.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valdedex.blastnote.data.BackupData;
import com.valdedex.blastnote.data.BackupHelper;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.NoteHelper;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Dates and reminder are fixed, with repeat -1, so callers vary only id, title and items.
	 */
	static Note note(String id, String title, ANoteContent... contents) {
		return new Note(id, title, "2026-12-17T10:00:00.0000000+07:00", 0,
				new ArrayList<ANoteContent>(Arrays.asList(contents)), "0001-01-01T00:00:00.0000000+00:00",
				new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
	}

	@Test
	public void notesAndQueueAreStoredListedSearchedAndDeleted() throws Exception {
		DBHandler db = new DBHandler(context);
		db.addNote("a", note("a", "groceries", new NoteText("t1", "list", "milk and eggs")));
		db.addNote("b", note("b", "meeting", new NoteText("t2", "agenda", "budget")));

		List<Note> all = db.getAllNote();
		// Both notes have the same creation date, yet b, added second, comes first.
		assertEquals(Arrays.asList("b", "a"), Arrays.asList(all.get(0).Id, all.get(1).Id));
		assertEquals("milk and eggs", ((NoteText) db.getNoteByGen("a").Contents.get(0)).Text);
		// An unknown id gives null rather than throwing.
		assertNull(db.getNoteByGen("missing"));
		// The search reaches item text: "budget" appears only in b's text item, not in any title.
		assertEquals(1, db.searchNote("budget").size());
		assertEquals("b", db.searchNote("budget").get(0).Id);

		Note b = db.getNoteByGen("b");
		b.Title = "board meeting";
		db.updateNote("b", b);
		assertEquals("board meeting", db.getNoteByGen("b").Title);

		db.deleteNote("a");
		assertEquals(1, db.getNoteCount());

		// getFirstQueue gives b, the row added first; c is then found by its id.
		db.addQueue("b", "board meeting", "LINK1", "pw");
		db.addQueue("c", "other", "LINK2", "");
		assertEquals("b", db.getFirstQueue().id);
		assertEquals("LINK2", db.getQueueById("c").link);
		db.deleteQueue("b");
		assertEquals(1, db.getAllQueue().size());
		assertNull(db.getQueueById("b"));
	}

	@Test
	public void addNoteContentReplacesSameClassAndIdElseAppends() {
		// NoteHelper.db is static and may be left over from an earlier test, so it is cleared
		// before registerContext.
		NoteHelper.db = null;
		NoteHelper.registerContext(context);
		NoteHelper.db.addNote("n", note("n", "t", new NoteText("x", "old", "old text")));
		Note n = NoteHelper.db.getNoteByGen("n");

		// Same class and Id "x" replace the stored text item in place; the image also has Id "x"
		// but another class, so it is appended, giving two items.
		NoteHelper.addNoteContent(n, new NoteText("x", "new", "new text"));
		NoteHelper.addNoteContent(n, new NoteImage("x", "foto_x.jpg"));

		List<ANoteContent> stored = NoteHelper.db.getNoteByGen("n").Contents;
		assertEquals(2, stored.size());
		assertEquals("new text", ((NoteText) stored.get(0)).Text);
		assertEquals("foto_x.jpg", ((NoteImage) stored.get(1)).ImageName);
	}

	@Test
	public void backupRestoresNotesAndTheirMediaFiles() throws Exception {
		File media = context.getDir("blastnote", 0);
		Files.write(new File(media, "foto_p.jpg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(media, "rec_a.3gp").toPath(), new byte[] { 4, 5 });
		BackupData data = new BackupData();
		data.Notes = new ArrayList<Note>(Arrays.asList(
				note("p", "photo note", new NoteImage("i1", "foto_p.jpg"), new NoteAudio("a1", "rec_a.3gp")),
				note("q", "", new NoteText("t", "title", "typed text"))));

		BackupHelper helper = new BackupHelper(context);
		helper.createBackup(data, "backup.zip");
		// The media files are deleted after the zip is made, so finding them again shows
		// restoreBackup wrote them from the zip.
		new File(media, "foto_p.jpg").delete();
		new File(media, "rec_a.3gp").delete();
		BackupData back = helper.restoreBackup("backup.zip");

		assertNotNull(back);
		assertEquals(2, back.Notes.size());
		assertEquals("photo note", back.Notes.get(0).Title);
		assertEquals("typed text", ((NoteText) back.Notes.get(1).Contents.get(0)).Text);
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(media, "foto_p.jpg").toPath())));
		assertTrue(Arrays.equals(new byte[] { 4, 5 }, Files.readAllBytes(new File(media, "rec_a.3gp").toPath())));
	}

	@Test
	public void versionOneDatabaseIsReadableAfterUpgrade() throws Exception {
		StringWriter xml = new StringWriter();
		new Persister().write(note("old1", "from version 1", new NoteText("t", "title", "kept text")), xml);
		// Moves the item classes to the package root for the version 1 data; the assertion checks
		// that the class attribute really changed.
		String oldXml = xml.toString().replace("com.valdedex.blastnote.data.note.", "com.valdedex.blastnote.");
		assertTrue(oldXml.contains("class=\"com.valdedex.blastnote.NoteText\""));

		File path = context.getDatabasePath("NoteDB");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Builds the version 1 schema by hand: note rows keyed by idgen with the XML in value,
		// plus the queue table.
		old.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, idgen TEXT, value TEXT)");
		old.execSQL("CREATE TABLE queue (idauto INTEGER PRIMARY KEY, id TEXT, title TEXT, progress TEXT, link TEXT, pass TEXT)");
		old.execSQL("INSERT INTO note (idgen, value) VALUES (?, ?)", new Object[] { "old1", oldXml });
		// Marks the file as version 1, so opening it through DBHandler goes through its upgrade
		// before the old note is read.
		old.setVersion(1);
		old.close();

		DBHandler db = new DBHandler(context);
		assertEquals(1, db.getAllNote().size());
		assertEquals("kept text", ((NoteText) db.getNoteByGen("old1").Contents.get(0)).Text);
	}
}
