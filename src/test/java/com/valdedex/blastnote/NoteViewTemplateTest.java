/*
 * Robolectric tests for the note screen and the template screen, run against a real DBHandler and
 * the app's private "blastnote" directory. The first test stores a note with five items and their
 * files, then opens ActivityView with its id and checks the rows. It follows each click to the
 * intent it starts, and finally deletes the note through the popup menu's confirm dialog. The
 * second test clicks every template row, reads the new note back by the id in the ActivityAdd
 * intent, and checks item counts and the editor's rows. Many checks hold only after idle() has let
 * posted work run.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityPicViewer;
import com.valdedex.blastnote.ui.ActivityShare;
import com.valdedex.blastnote.ui.ActivityTemplate;
import com.valdedex.blastnote.ui.ActivityVidPlayer;
import com.valdedex.blastnote.ui.ActivityView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A note shown on ActivityView, and notes made from ActivityTemplate. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewTemplateTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(ctx);
	/**
	 * Media items name their files relative to this directory, so the test writes and checks files
	 * here.
	 */
	File dir = ctx.getDir("blastnote", Context.MODE_PRIVATE);

	/**
	 * Runs all work posted to the main looper so far, so that dialog, handler and loader results
	 * are in place before the asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next recorded intent and checks its target class; each call consumes one intent,
	 * so calls must follow the order the screen started them.
	 */
	static Intent started(android.app.Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The note view lists the items; it opens pictures and videos, edits, shares and deletes. */
	@Test
	public void noteViewShowsEditsSharesAndDeletes() throws Exception {
		// These names match the picture and video items below, and the delete step checks that
		// both files are removed.
		File pic = new File(dir, "foto_p.jpg"), vid = new File(dir, "vid_v.mp4");
		// A real 40x20 JPEG, so the image loader has something it can decode; the video file only
		// has to exist.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		Files.write(vid.toPath(), new byte[] { 2 });
		String id = DBHandler.generateID();
		db.addNote(id, new Note(id, "Trip", db.getNowDate(), 0, new ArrayList<ANoteContent>(Arrays.asList(
				new NoteText("t", "Day one", "beach"), new NoteImage("p", "foto_p.jpg"),
				new NoteQuote("q", "me", "sunny"), new NoteVideo("v", "vid_v.mp4"),
				new NoteLink("l", null, "example.com"))),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));

		// started with the note's id, as the reminder alert starts it, the first screen of the
		// process to set up the image loader
		ImageLoader.getInstance().destroy();
		ActivityView a = Robolectric.buildActivity(ActivityView.class,
				new Intent(ctx, ActivityView.class).putExtra("idnote", id)).setup().get();
		idle();
		assertEquals("Trip", a.getActionBar().getTitle());
		// the title and date row, then one row per item
		ListView lv = (ListView) a.findViewById(R.id.lv_note_view);
		shadowOf(lv).populateItems();
		// Six rows: one title-and-date row plus one row for each of the five items.
		assertEquals(6, lv.getAdapter().getCount());
		// The formatted date is expected to hold a comma followed by a year beginning with 20.
		assertTrue(((TextView) rowWith(lv, R.id.txt_note_view_properties_date)).getText().toString().contains(", 20"));
		assertEquals("beach", ((TextView) rowWith(lv, R.id.txt_note_text_content)).getText().toString());
		assertEquals("sunny", ((TextView) rowWith(lv, R.id.txt_note_view_quote_text)).getText().toString());
		// the picture is decoded with its colours
		ImageView shown = (ImageView) rowWith(lv, R.id.img_note_view_pic);
		// Waits up to 10 seconds, idling the looper each round, because the decoded drawable is
		// only set on the view later.
		for (long end = System.currentTimeMillis() + 10000; shown.getDrawable() == null && System.currentTimeMillis() < end; idle())
			Thread.sleep(50);
		assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) shown.getDrawable()).getBitmap().getConfig());
		// Populates the rows again before rowWith searches the current children.
		shadowOf(lv).populateItems();
		// a link with no scheme that no app opens
		shadowOf(a.getApplication()).checkActivities(true);
		rowWith(lv, R.id.ll_note_view_link_atas).performClick();
		assertEquals(ctx.getString(R.string.content_not_valid), ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).checkActivities(false);
		rowWith(lv, R.id.ll_note_view_picture_atas).performClick();
		// The picture viewer gets the picture's file name, while the video player below gets the
		// absolute path.
		assertEquals("foto_p.jpg", started(a, ActivityPicViewer.class).getStringExtra("idpic"));
		rowWith(lv, R.id.ll_note_view_video_atas).performClick();
		assertEquals(vid.getAbsolutePath(), started(a, ActivityVidPlayer.class).getStringExtra("pathvideo"));

		// Fills a RoboMenu with the screen's options menu so clickMenuItem can find the share
		// item.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(a));
		shadowOf(a).clickMenuItem(R.id.action_view_share);
		assertEquals(id, started(a, ActivityShare.class).getStringExtra("idnote"));

		// Popup entry 0 opens the editor for this note; entry 1 below asks to confirm a delete.
		more(a, 0);
		assertEquals(id, started(a, ActivityAdd.class).getStringExtra("idnote"));

		more(a, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes the note's row and both media files, and closes the screen.
		assertNull(db.getNoteByGen(id));
		assertFalse(pic.exists());
		assertFalse(vid.exists());
		assertTrue(a.isFinishing());
	}

	/**
	 * Searches only the rows currently attached to the list, returns the first match, and fails
	 * with an AssertionError if none has the id.
	 */
	static View rowWith(ListView lv, int id) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(id) != null)
				return lv.getChildAt(i).findViewById(id);
		throw new AssertionError("no row with " + id);
	}

	/** Picks entry index of the popup that the action bar's "more" item opens. */
	static void more(ActivityView a, int index) {
		// The "more" item shows a PopupWindow; the application shadow gives the latest one.
		shadowOf(a).clickMenuItem(R.id.action_menu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.brixzen_fakeoptionmenu_lv_main);
		shadowOf(items).performItemClick(index);
		idle();
	}

	/** Each template makes a note with its sections and opens it in the editor. */
	@Test
	public void templatesMakeNotes() throws Exception {
		// The rows and sizes arrays are parallel: sizes[t] is the item count that the template at
		// rows[t] creates, e.g. 5 for the idea template.
		int[] rows = { R.id.template_idea, R.id.template_advertisement, R.id.template_meeting,
				R.id.template_shopping, R.id.template_homework };
		int[] sizes = { 5, 4, 3, 2, 3 };
		String idea = null;
		for (int t = 0; t < rows.length; t++) {
			// A new screen is built each round because a template click finishes the screen.
			ActivityTemplate a = Robolectric.buildActivity(ActivityTemplate.class).setup().get();
			a.findViewById(rows[t]).performClick();
			idle();
			assertTrue(a.isFinishing());
			Intent open = started(a, ActivityAdd.class);
			Note n = db.getNoteByGen(open.getStringExtra("idnote"));
			if (t == 0)
				idea = n.Id;
			assertEquals(sizes[t], n.Contents.size());
			// The idea and advertisement templates start with a picture item, whose file must have
			// been written with some bytes.
			if (t < 2) {
				NoteImage img = (NoteImage) n.Contents.get(0);
				assertTrue(new File(dir, img.ImageName).length() > 0);
			}
		}
		// the editor opens the idea note with its sections
		Intent open = new Intent(ctx, ActivityAdd.class).putExtra("idnote", idea);
		ActivityAdd editor = Robolectric.buildActivity(ActivityAdd.class, open).setup().get();
		idle();
		ListView lv = (ListView) editor.findViewById(R.id.lv_add);
		shadowOf(lv).populateItems();
		// One row for each of the idea note's five items.
		assertEquals(5, lv.getCount());
		// Row 1 is a text section and row 3 a list section; the expected titles are the template's
		// strings as stored.
		assertEquals("主要思路", ((TextView) lv.getChildAt(1).findViewById(R.id.txt_note_add_text_title)).getText().toString());
		assertEquals("障碍与挑战", ((TextView) lv.getChildAt(3).findViewById(R.id.txt_note_add_list_title)).getText().toString());
		// The list section is created with no items.
		assertTrue(((NoteList) db.getNoteByGen(open.getStringExtra("idnote")).Contents.get(3)).Items.isEmpty());
	}
}
