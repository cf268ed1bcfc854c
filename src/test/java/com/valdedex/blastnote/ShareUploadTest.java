/*
 * Tests for sharing a note, either at once from ActivityShare or through the queue that
 * UploadService works off, with NoteServer started before each test. AsyncTask work is caught in
 * tasks instead of running, so runTasks or tasks.remove(0).run() decides when network work
 * happens, and idling the main looper then delivers the results. addNote stores a note with text,
 * picture and audio items plus their two files, and share opens the share screen and presses save
 * with the queue toggle set or cleared. The tests check the copied link, the served page and
 * files, and the failure toasts when no server answers or it answers 500. They also check the
 * queue screen's progress and cancel, and the view count on the main screen.
 */
package com.valdedex.blastnote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.system.service.UploadService;
import com.valdedex.blastnote.ui.ActivityMain;
import com.valdedex.blastnote.ui.ActivityQueue;
import com.valdedex.blastnote.ui.ActivityShare;
import com.valdedex.blastnote.ui.ActivityUploadQueue;
import com.valdedex.blastnote.ui.ActivityUploaded;
import com.valdedex.blastnote.ui.ActivityUploading;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.NoteServer;

/** Share now, share through the queue and view counts, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ShareUploadTest {
	Application app = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(app);
	/** AsyncTasks wait here, so the test runs them when it means to. */
	List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		// Tests that stop the server start it again in a finally block, so later steps and tests
		// find it running.
		NoteServer.start();
		// Each AsyncTask's background work is added to tasks and runs only when the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Gives the telephony shadow a device id, so code that reads one gets a value.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	/** A note with a text, a picture and an audio item; gives the picture's bytes. */
	byte[] addNote(String id, String text) throws Exception {
		// The files go in the same private directory that the note's items name them in.
		File dir = app.getDir("blastnote", Context.MODE_PRIVATE);
		byte[] pic = new byte[3000];
		// The values wrap modulo 256, e.g. i = 37 gives 259, stored as 3, so the upload round trip
		// can be compared byte for byte.
		for (int i = 0; i < pic.length; i++) pic[i] = (byte) (i * 7);
		Files.write(new File(dir, "foto_" + id + ".jpg").toPath(), pic);
		Files.write(new File(dir, "rec_" + id + ".3gp").toPath(), "audio".getBytes());
		db.addNote(id, new Note(id, "title " + id, "2026-12-17T10:00:00.0000000+07:00", 0,
				new ArrayList<ANoteContent>(Arrays.asList(new NoteText("t" + id, null, text),
						new NoteImage("i" + id, "foto_" + id + ".jpg"), new NoteAudio("a" + id, "rec_" + id + ".3gp"))),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));
		return pic;
	}

	/** Opens the share screen for a note as FragmentMain and ActivityView do, and presses save. */
	ActivityShare share(String idnote, boolean later) {
		Intent i = new Intent(app, ActivityShare.class).putExtra("idnote", idnote);
		ActivityShare a = Robolectric.buildActivity(ActivityShare.class, i).setup().get();
		((ToggleButton) a.findViewById(R.id.btn_share_toggle)).setChecked(later);
		shadowOf(a).clickMenuItem(R.id.action_note_add_text_input_save);
		return a;
	}

	/**
	 * Loops because running tasks and idling can queue more tasks, such as a follow-up request,
	 * until none are left.
	 */
	void runTasks() {
		do {
			while (!tasks.isEmpty()) tasks.remove(0).run();
			// Idling delivers each finished task's result on the main thread.
			shadowOf(getMainLooper()).idle();
		} while (!tasks.isEmpty());
	}

	/**
	 * Reads the whole response body at the URL.
	 */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void shareNowUploadsNoteAndFilesCopiesLinkAndOpensUploaded() throws Exception {
		// The non-ASCII word checks that the text survives the upload and the page unchanged.
		byte[] pic = addNote("n1", "pack the tent of the dome type, not the 无标题 one");
		ActivityShare share = share("n1", false);
		runTasks();

		// After the upload the note has a link, which forms the public URL the screen copies.
		String link = db.getNoteLink("n1");
		String url = "http://blastnote.example/note.php?link=" + link;
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
		Intent uploaded = shadowOf(share).getNextStartedActivity();
		assertEquals(ActivityUploaded.class.getName(), uploaded.getComponent().getClassName());
		assertEquals(link, uploaded.getStringExtra("linknote"));
		assertTrue(share.isFinishing());

		String page = new String(get(url), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("pack the tent of the dome type, not the 无标题 one"));
		assertTrue(page.contains("foto_n1.jpg") && page.contains("rec_n1.3gp"));
		// Files are served as file1 and file2, in item order after the text: the picture first,
		// then the audio.
		assertArrayEquals(pic, get("http://blastnote.example/files/" + link + "/file1"));
		assertEquals("audio", new String(get("http://blastnote.example/files/" + link + "/file2")));

		ActivityUploaded screen = Robolectric.buildActivity(ActivityUploaded.class, uploaded).setup().get();
		assertEquals(url, ((TextView) screen.findViewById(R.id.txt_uploaded_link)).getText().toString());
		screen.findViewById(R.id.btn_uploaded_message).performClick();
		// The message button starts an SMS intent whose body ends with the note's URL.
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body").endsWith(url));
	}

	@Test
	public void shareNowWithoutServerShowsUploadFailedAndKeepsNote() throws Exception {
		addNote("n2", "offline");
		// With no server, the upload must fail, and the note must stay as it was.
		NoteServer.stop();
		try {
			ActivityShare share = share("n2", false);
			runTasks();
			assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(share).getNextStartedActivity());
			assertFalse(share.isFinishing());
			assertEquals("offline", ((NoteText) db.getNoteByGen("n2").Contents.get(0)).Text);

			// a server answering with an error status fails it too
			HttpsServer broken = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			broken.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			broken.createContext("/", ex -> {
				byte[] answer = "{\"status\":\"error\",\"message\":\"try later\"}".getBytes();
				ex.sendResponseHeaders(500, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			});
			broken.start();
			try {
				ActivityShare again = share("n2", false);
				runTasks();
				assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(again).getNextStartedActivity());
				assertFalse(again.isFinishing());
			} finally {
				// Stops at once, with no delay for open exchanges.
				broken.stop(0);
			}
		} finally {
			NoteServer.start();
		}
	}

	@Test
	public void shareThroughQueueUploadsInServiceWithProgressFinishAndCancel() throws Exception {
		addNote("qa", "first in queue, whatever its type");
		addNote("qb", "second in queue");
		// A queued share starts ActivityUploading and UploadService, and closes the share screen.
		ActivityShare share = share("qa", true);
		Intent uploading = shadowOf(share).getNextStartedActivity();
		Intent service = shadowOf(share).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		assertTrue(share.isFinishing());
		share("qb", true);
		// Both shares are waiting in the queue.
		assertEquals(2, db.getQueueCount());

		// Builds the service from the captured intent and delivers one start command, with flags 0
		// and start id 1.
		UploadService upload = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).get();
		// Binding to UploadService from the screens returns this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, UploadService.class), upload.onBind(service));
		ActivityUploading screen = Robolectric.buildActivity(ActivityUploading.class, uploading).setup().get();
		// The progress button opens ActivityQueue.
		screen.findViewById(R.id.btn_uploading_progress).performClick();
		ActivityController<ActivityQueue> queueScreen = Robolectric.buildActivity(ActivityQueue.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		ActivityQueue queue = queueScreen.get();
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) queue.findViewById(R.id.lst_upload_queue);
		// One row for each queued note.
		assertEquals(2, list.getAdapter().getCount());

		tasks.remove(0).run(); // the service sends the first note
		// Runs only the first posted message, so the progress is seen before the finish message
		// removes the row.
		shadowOf(getMainLooper()).runOneTask(); // its progress broadcasts
		// Builds row 0 fresh, with no view to reuse, so it reflects the adapter's current data.
		ProgressBar bar = (ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(bar.getProgress() > 0);
		shadowOf(getMainLooper()).idle(); // finished: the row goes, the next upload starts
		assertEquals(1, list.getAdapter().getCount());
		String page = new String(get("http://blastnote.example/note.php?link=" + db.getNoteLink("qa")), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("first in queue, whatever its type"));

		// The second task uploads qb; again only its first message runs, so its row is still
		// shown.
		tasks.remove(0).run();
		shadowOf(getMainLooper()).runOneTask();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("title qb", ((TextView) row.findViewById(R.id.txt_upload_queue_title)).getText().toString());
		// Cancelling empties the queue and the list and stops the service, but keeps the note
		// itself.
		row.findViewById(R.id.btn_upload_queue_cancel).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.getQueueCount());
		assertTrue(shadowOf(upload).isStoppedBySelf());
		assertNotNull(db.getNoteByGen("qb"));

		// with the server down the upload fails and its note stays queued
		addNote("qc", "third in queue");
		share("qc", true);
		NoteServer.stop();
		try {
			// Here create() alone starts the queued upload, which runTasks then runs.
			UploadService failing = Robolectric.buildService(UploadService.class, service).create().get();
			runTasks();
			assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
			assertEquals(1, db.getQueueCount());
			assertTrue(shadowOf(failing).isStoppedBySelf());
		} finally {
			NoteServer.start();
		}
		// a queued note deleted before its upload is passed over
		db.deleteNote("qc");
		UploadService next = Robolectric.buildService(UploadService.class, service).create().get();
		runTasks();
		assertEquals(0, db.getQueueCount());
		assertTrue(shadowOf(next).isStoppedBySelf());

		// closed queue screens no longer receive the upload broadcasts
		Robolectric.buildActivity(ActivityUploadQueue.class).setup().pause().stop().destroy();
		queueScreen.pause().stop().destroy();
		// sendBroadcast returns false when no registered receiver matches the action.
		assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("localProgress")));
	}

	@Test
	public void viewsOfUploadedNoteShowAsCountOnMainScreenAfterResume() throws Exception {
		addNote("v1", "seen twice");
		share("v1", false);
		runTasks();
		String link = db.getNoteLink("v1");
		get("http://blastnote.example/note.php?link=" + link);
		get("http://notes.example/note.php?link=" + link);

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		runTasks(); // FragmentMain's view count request
		// The count request stores 2 as the note's DownloadNumber.
		assertEquals(2, db.getNoteByGen("v1").DownloadNumber);
		View shown = main.findViewById(R.id.container);
		AbsListView list = (AbsListView) shown.findViewById(R.id.lv_note);
		// The main fragment shows either the list or the grid, so the grid is used when the list
		// is hidden.
		if (list.getVisibility() != View.VISIBLE) list = (AbsListView) shown.findViewById(R.id.gr_note);
		View row = list.getAdapter().getView(0, null, list);
		// The first row shows the view count as text, and the field is visible.
		assertEquals("2", ((TextView) row.findViewById(R.id.txt_row_note_view)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_row_note_view).getVisibility());
	}
}
