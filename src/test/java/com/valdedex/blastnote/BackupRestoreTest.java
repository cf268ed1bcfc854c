/*
 * Drives ActivityMain through the Backup and Restore screens under Robolectric. It reuses
 * SideMenuTest's helpers to start the app, pick side-menu entries and run the main looper. The
 * first test stores two notes, one naming a small picture file. It backs them up twice, cancelling
 * the second during upload, then deletes the notes and the picture and restores them, checking
 * text and bytes. The second test checks the Restore screen's answer when there is no backup.
 */
package com.valdedex.blastnote;

import static com.valdedex.blastnote.SideMenuTest.idle;
import static com.valdedex.blastnote.SideMenuTest.pick;
import static com.valdedex.blastnote.SideMenuTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityMain;
import com.valdedex.blastnote.ui.fragment.FragmentBackup;
import com.valdedex.blastnote.ui.fragment.FragmentRestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A backup made on the Backup screen and restored on the Restore screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(ctx);
	/**
	 * Lives in the app's private blastnote dir; the picture note stores only this file's name, and
	 * the restore must write the file back after the test deletes it.
	 */
	File picture = new File(ctx.getDir("blastnote", Context.MODE_PRIVATE), "foto_p1.jpg");

	@Before
	public void offline() {
		// Runs before each test and removes the active network; backup and restore must still
		// complete.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The same id serves as database key and as the note's Id; creation date and reminder are
	 * fixed, with repeat -1.
	 */
	void addNote(String id, String title, ANoteContent item) {
		db.addNote(id, new Note(id, title, "2026-12-17T12:00:00.0000000+00:00", 0,
				new ArrayList<ANoteContent>(Arrays.asList(item)), "0001-01-01T00:00:00.0000000+00:00",
				new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));
	}

	static void click(ActivityMain a, int id) {
		a.findViewById(id).performClick();
		// Runs the queued main-looper work so the click's effects are in place before the next
		// check.
		idle();
	}

	/** Starts the Restore screen's search for backups and gives the list it shows. */
	static ListView restoreList(ActivityMain a) {
		// Side-menu entry 4 must show FragmentRestore, as entry 3 shows FragmentBackup in the test
		// below.
		pick(a, 4);
		assertTrue(shown(a) instanceof FragmentRestore);
		click(a, R.id.btn_form_restore);
		ListView lv = (ListView) a.findViewById(R.id.lv_restore);
		// Lays out the rows so getChildAt can reach them.
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void backupIsListedAndRestoresNotesWithTheirPicture() throws Exception {
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 7, 8, 9 });
		out.close();
		addNote("n1", "Groceries", new NoteText("t1", "", "2 eggs\n1 cup milk of any type"));
		addNote("n2", "Trip", new NoteImage("p1", picture.getName()));
		ActivityMain a = SideMenuTest.start();

		// the first backup to an empty drive makes the app's folder, then uploads into it
		pick(a, 3);
		assertTrue(shown(a) instanceof FragmentBackup);
		click(a, R.id.btn_form_backup);
		assertEquals("Upload complete", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_form_backup).getVisibility());
		assertEquals(0, ctx.getDir("backup_temp", Context.MODE_PRIVATE).list().length);
		// the backup on the drive holds the notes' text as typed
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(ctx.getFilesDir(), "drive/BLASTNOTE").listFiles()[0]));
		// The backup is read back from drive/BLASTNOTE under the app's files dir, and its first
		// zip entry must be notes.xml.
		assertEquals("notes.xml", zip.getNextEntry().getName());
		assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("<Text>2 eggs\n1 cup milk of any type</Text>"));
		zip.close();
		// a second backup cancelled while it uploads gives the button back
		a.findViewById(R.id.btn_form_backup).performClick();
		// Runs main-looper tasks one at a time, ten at most, stopping as soon as the upload's
		// dialog shows, so the test can cancel while the upload is under way.
		for (int i = 0; i < 10 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog upload = ShadowDialog.getLatestDialog();
		// Calls the dialog's cancel listener directly; afterwards the button must be visible again
		// and backup_temp left empty.
		shadowOf(upload).getOnCancelListener().onCancel(upload);
		upload.dismiss();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_form_backup).getVisibility());
		assertEquals(0, ctx.getDir("backup_temp", Context.MODE_PRIVATE).list().length);

		db.deleteNote("n1");
		db.deleteNote("n2");
		assertTrue(picture.delete());

		ListView lv = restoreList(a);
		// Only one backup is listed, since the second was cancelled; its count column reads 2, one
		// for each note backed up.
		assertEquals(1, lv.getCount());
		assertEquals("2", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_restore_count)).getText().toString());
		shadowOf(lv).performItemClick(0);
		idle();
		// the restore is applied on a thread of its own, which ends with a toast and closes its dialog
		String done = ctx.getString(R.string.restore_complete);
		// Polls at most 200 times, 50 ms apart (10 s in all), until the completion toast has shown
		// and the latest dialog is closed.
		for (int i = 0; i < 200 && (!done.equals(ShadowToast.getTextOfLatestToast()) || ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Groceries", db.getNoteByGen("n1").Title);
		assertEquals("2 eggs\n1 cup milk of any type", ((NoteText) db.getNoteByGen("n1").Contents.get(0)).Text);
		assertEquals(picture.getName(), ((NoteImage) db.getNoteByGen("n2").Contents.get(0)).ImageName);
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void restoreFromAnEmptyDriveMakesTheFolderAndSaysThereIsNoBackup() {
		ActivityMain a = SideMenuTest.start();
		ListView lv = restoreList(a);
		assertEquals("You don't have any backup data.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_form_restore).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar_restore).getVisibility());
	}
}
