/*
 * Drives ActivityAdd and the item screens it starts under Robolectric, through helpers that act as
 * user steps. editor() opens the editor. addMenu() taps an entry of its sliding add menu and
 * returns the intent it started. screen() runs that intent's activity, lets a lambda fill it in
 * and feeds the result back to the editor. menu(), pick() and confirm() work the long-press item
 * menus and their dialogs. Media, a provider under authority "media" set up before each test, maps
 * file paths to content URIs for gallery, camera and video results.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityAddAudio;
import com.valdedex.blastnote.ui.ActivityAddLink;
import com.valdedex.blastnote.ui.ActivityAddList;
import com.valdedex.blastnote.ui.ActivityAddQuote;
import com.valdedex.blastnote.ui.ActivityAddText;
import com.valdedex.blastnote.ui.ActivityPicViewer;
import com.valdedex.blastnote.ui.ActivityReorder;
import com.valdedex.blastnote.ui.ActivityTemplate;
import com.valdedex.blastnote.ui.ActivityTitleTemplate;
import com.valdedex.blastnote.ui.ActivityVidPlayer;
import com.valdedex.blastnote.utils.AudioRecorder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The note editor ActivityAdd, its item screens and its item menus. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(ctx);
	/**
	 * The editor's private media dir; stored pictures and audio are looked up here by the item's
	 * file name.
	 */
	File dir = ctx.getDir("blastnote", Context.MODE_PRIVATE);

	/** The device's media store: scans a file into a content URI and answers its path (_data). */
	public static class Media extends ContentProvider {
		/**
		 * The URI's last segment is an index into this list; it is static, so it is cleared before
		 * each test and numbering restarts at 0.
		 */
		static List<String> paths = new ArrayList<String>();
		static Uri add(String path) {
			paths.add(path);
			return Uri.parse("content://media/external/file/" + (paths.size() - 1));
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * Adds arg as a new path and returns its URI under EXTRA_STREAM; the method name is not
		 * looked at.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The index is parsed back from the URI, so only URIs made by add resolve here.
			String path = paths.get(Integer.parseInt(uri.getLastPathSegment()));
			// a picker app's own provider, added with no path, has no path column
			MatrixCursor cursor = new MatrixCursor(new String[] { path == null ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void device() {
		// Paths are reset along with the provider, since paths is static and every URI indexes
		// into it.
		Media.paths.clear();
		Robolectric.setupContentProvider(Media.class, "media");
	}

	static void idle() {
		// Runs all main-looper tasks, including newly posted ones, so clicks and results have
		// taken effect before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<ActivityAdd> editor(String idnote) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityAdd.class);
		// Without idnote the editor makes a new note, whose id the tests read from idGen; with
		// one, it opens that note.
		if (idnote != null)
			i.putExtra("idnote", idnote);
		ActivityController<ActivityAdd> c = Robolectric.buildActivity(ActivityAdd.class, i).setup();
		idle();
		return c;
	}

	static View row(Activity a, int listId, int pos) {
		ListView lv = (ListView) a.findViewById(listId);
		shadowOf(lv).populateItems();
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static View row(ActivityAdd a, int pos) {
		return row(a, R.id.lv_add, pos);
	}

	/** Long-presses view and picks itemId in the IconContextMenu it shows. */
	static void menu(View view, int itemId) {
		// The long press must be handled, so the test fails here rather than in pick.
		assertTrue(view.performLongClick());
		pick(itemId);
	}

	static void pick(int itemId) {
		// Items are matched by id, not position, because each item kind has its own set of
		// entries; an id not found fails the test.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter ad = d.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItemId(i) == itemId) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError("no item " + itemId);
	}

	static void confirm() {
		// Presses the positive button of the latest AlertDialog, as the delete confirmations
		// require.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps entry section (1..9) of the add menu, opening it first if it is closed. */
	static Intent addMenu(ActivityAdd a, int section) {
		// A new note already shows the menu, so the button is pressed only when it is closed.
		if (!a.getSlidingMenu().isMenuShowing())
			a.findViewById(R.id.btn_add_add).performClick();
		ListView lv = (ListView) a.findViewById(R.id.slidingmenu_add_view);
		shadowOf(lv).populateItems();
		// Sections count from 1, so section 1 is position 0; after each tap the menu must be
		// closed again.
		lv.performItemClick(lv.getChildAt(section - 1), section - 1, lv.getAdapter().getItemId(section - 1));
		idle();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		// Null when the entry started nothing, as the offline location entry below shows.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the item screen that ActivityAdd started, lets fill type into it, and hands its result back. */
	static <T extends Activity> T screen(ActivityAdd a, Intent started, Class<T> type, Fill<T> fill) throws Exception {
		// The editor must have started exactly this screen class.
		assertEquals(type.getName(), started.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, started).setup();
		T s = c.get();
		fill.in(s);
		idle();
		// The lambda must end the screen, by save or back, before its result is read.
		assertTrue(s.isFinishing());
		// Hands the screen's result code and data to the editor as the answer to the intent it
		// started.
		shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle();
		return s;
	}

	interface Fill<T> {
		void in(T screen) throws Exception;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void save(Activity a) {
		// The options menu is built on a RoboMenu by hand so clickMenuItem can find the save item.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(a));
		shadowOf(a).clickMenuItem(R.id.action_note_add_text_input_save);
	}

	List<ANoteContent> items(String id) {
		return db.getNoteByGen(id).Contents;
	}

	static File jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		// Writes a black JPEG of w by h pixels; the tests tell pictures apart by width, not
		// content.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The editor as the main screen starts it, its add menu and its item menus. */
	@Test
	public void editorMakesSavesAndDeletesNotes() throws Exception {
		ActivityController<ActivityAdd> c = editor(null);
		ActivityAdd a = c.get();
		String id = a.idGen;
		// a new note opens with a text body and the add menu shown
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_add)).getCount());
		assertTrue(a.getSlidingMenu().isMenuShowing());
		type(a, R.id.add_title, "Shopping");
		EditText body = (EditText) row(a, 0).findViewById(R.id.txt_note_add_text_content);
		// The body is typed while focused and then left by focusing the title; pause must save
		// both title and body.
		body.requestFocus();
		body.setText("milk");
		a.findViewById(R.id.add_title).requestFocus();
		c.pause();
		Note n = db.getNoteByGen(id);
		assertEquals("Shopping", n.Title);
		assertEquals("milk", ((NoteText) n.Contents.get(0)).Text);
		c.resume();

		// the nine kinds of the add menu each start their screen for this note
		String[] screens = { "ui.ActivityAddText", null, null, "ui.ActivityAddList", "ui.ActivityAddLink",
				"ui.ActivityAddDoodle", "ui.ActivityAddAudio", "ui.ActivityAddLocation", "ui.ActivityAddQuote" };
		// Entries 2 and 3 start no screen of the app: 2 opens a chooser around GET_CONTENT and 3
		// the camera, so only their actions are checked.
		for (int s = 1; s <= 9; s++) {
			Intent i = addMenu(a, s);
			if (screens[s - 1] != null) {
				assertEquals("com.valdedex.blastnote." + screens[s - 1], i.getComponent().getClassName());
				assertEquals(id, i.getStringExtra("idgen"));
			}
			if (s == 2)
				assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			if (s == 3)
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		}

		// insert above the body: the text screen puts its item before it
		String bodyId = ((NoteText) items(id).get(0)).Id;
		// Add above opens the add menu again; the text screen's new item lands at index 0 and
		// pushes the body to index 1.
		menu(row(a, 0).findViewById(R.id.txt_note_add_text_content), R.id.action_note_add_text_add_above);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		screen(a, addMenu(a, 1), ActivityAddText.class, s -> {
			type(s, R.id.edt_form_add_text_content, "first");
			save(s);
		});
		assertEquals("first", ((NoteText) items(id).get(0)).Text);
		assertEquals(bodyId, ((NoteText) items(id).get(1)).Id);

		// insert below the body, edit it
		menu(row(a, 1).findViewById(R.id.txt_note_add_text_content), R.id.action_note_add_text_add_bellow);
		// Add below is not carried through; only the extras given to the quote screen are checked,
		// add_bellow true and the body as idcontent.
		Intent below = addMenu(a, 9);
		assertTrue(below.getBooleanExtra("add_bellow", false));
		assertEquals(bodyId, below.getStringExtra("idcontent"));
		menu(row(a, 1).findViewById(R.id.txt_note_add_text_content), R.id.action_note_add_text_edit);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityAddText.class.getName(), edit.getComponent().getClassName());
		assertEquals(bodyId, edit.getStringExtra("idcontent"));

		// delete the first item while its field is being edited; close saves the title
		row(a, 0).findViewById(R.id.txt_note_add_text_content).requestFocus();
		// The field being deleted has focus; after confirming, the body moves up to row 0.
		menu(row(a, 0).findViewById(R.id.txt_note_add_text_content), R.id.action_note_add_text_delete);
		confirm();
		assertEquals("milk", text(row(a, 0), R.id.txt_note_add_text_content));
		assertEquals(bodyId, ((NoteText) items(id).get(0)).Id);
		type(a, R.id.add_title, "Groceries");
		// Closing the editor is what stores the changed title.
		c.pause().stop().destroy();
		n = db.getNoteByGen(id);
		assertEquals("Groceries", n.Title);
		assertEquals(1, n.Contents.size());
		assertEquals(bodyId, ((NoteText) n.Contents.get(0)).Id);

		// a note left without items is deleted on close
		c = editor(id);
		// Reopened by id, the note loses its only item, and closing then removes it from the
		// database.
		menu(row(c.get(), 0).findViewById(R.id.txt_note_add_text_content), R.id.action_note_add_text_delete);
		confirm();
		c.pause().stop().destroy();
		assertNull(db.getNoteByGen(id));
	}

	/**
	 * Stores a note with the given items under a fresh id and returns that id for the editor.
	 */
	String note(ANoteContent... items) {
		String id = DBHandler.generateID();
		db.addNote(id, new Note(id, "Note", db.getNowDate(), 0, new ArrayList<ANoteContent>(Arrays.asList(items)),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));
		return id;
	}

	static String text(View row, int id) {
		return ((EditText) row.findViewById(id)).getText().toString();
	}

	/** A text item added from the add menu, edited from its item menu, and made in template mode. */
	@Test
	public void textItemIsAddedEditedAndMadeInTemplateMode() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		screen(a, addMenu(a, 1), ActivityAddText.class, s -> {
			type(s, R.id.edt_form_add_text_title, "Plan");
			type(s, R.id.edt_form_add_text_content, "step one");
			save(s);
		});
		// Index 1 because index 0 is the new note's own text body.
		NoteText t = (NoteText) items(id).get(1);
		assertEquals("Plan", t.Title);
		assertEquals("step one", text(row(a, 1), R.id.txt_note_add_text_content));

		menu(row(a, 1).findViewById(R.id.txt_note_add_text_title), R.id.action_note_add_text_edit);
		// The text screen opens filled from the item; saving keeps the item's Id and replaces its
		// text.
		screen(a, shadowOf(a).getNextStartedActivity(), ActivityAddText.class, s -> {
			assertEquals("step one", ((EditText) s.findViewById(R.id.edt_form_add_text_content)).getText().toString());
			type(s, R.id.edt_form_add_text_content, "step two");
			save(s);
		});
		assertEquals(2, items(id).size());
		assertEquals(t.Id, ((NoteText) items(id).get(1)).Id);
		assertEquals("step two", text(row(a, 1), R.id.txt_note_add_text_content));

		// template mode, from the template screen's quick text, makes a note of its own, titled by the item
		ActivityTemplate picker = Robolectric.buildActivity(ActivityTemplate.class).setup().get();
		// Quick text starts ActivityAddText with no editor behind it, so the note is found
		// afterwards by searching for its text.
		picker.findViewById(R.id.template_quick_text).performClick();
		Intent start = shadowOf(picker).getNextStartedActivity();
		ActivityAddText s = Robolectric.buildActivity(ActivityAddText.class, start).setup().get();
		type(s, R.id.edt_form_add_text_title, "Ideas");
		type(s, R.id.edt_form_add_text_content, "more sleep");
		save(s);
		assertTrue(s.isFinishing());
		Note n = db.searchNote("more sleep").get(0);
		assertEquals("Ideas", n.Title);
		// The template note gets the same reminder repeat, -1, as the notes these tests build.
		assertEquals(-1, n.Reminder.Repeat);
		assertEquals("more sleep", ((NoteText) n.Contents.get(0)).Text);

		// with only a text typed, the note keeps its default title and is still listed
		picker.findViewById(R.id.template_quick_text).performClick();
		s = Robolectric.buildActivity(ActivityAddText.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		type(s, R.id.edt_form_add_text_content, "buy stamps");
		save(s);
		// Compared as the exact stored default title.
		assertEquals("无标题", db.searchNote("buy stamps").get(0).Title);

		// started without extras it says so and closes
		assertTrue(Robolectric.buildActivity(ActivityAddText.class).setup().get().isFinishing());
	}

	/** The editor's checks: an empty link is not saved, and a location needs a connection. */
	@Test
	public void emptyLinkAndOfflineLocationAreRefused() throws Exception {
		ActivityAdd a = editor(null).get();
		ActivityAddLink s = Robolectric.buildActivity(ActivityAddLink.class, addMenu(a, 5)).setup().get();
		type(s, R.id.edt_form_add_link_title, "Docs");
		// Only the title is typed, so the save is refused with a toast, the screen stays open and
		// the note keeps only its body.
		save(s);
		assertFalse(s.isFinishing());
		assertEquals(s.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
		assertEquals(1, items(a.idGen).size());

		// With no active network, entry 8 starts nothing and shows the required-internet toast
		// instead.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(addMenu(a, 8));
		assertEquals(ctx.getString(R.string.required_internet), ShadowToast.getTextOfLatestToast());
	}

	/** A checklist item typed on the list screen. */
	@Test
	public void checklistItemIsAdded() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		// back without typing anything adds no list
		screen(a, addMenu(a, 4), ActivityAddList.class, s -> s.onBackPressed());
		// Back with nothing typed still finishes the screen, as screen() requires, but adds no
		// item.
		assertEquals(1, items(id).size());
		screen(a, addMenu(a, 4), ActivityAddList.class, s -> {
			type(s, R.id.edt_form_add_list_title_a, "Market");
			for (int i = 0; i < 2; i++) {
				// row() also reads the item screen's list; rows 0 and 1 must already exist, and
				// each is focused before its text is set.
				EditText item = (EditText) row(s, R.id.lst_form_add_list_a, i).findViewById(R.id.edt_form_add_list_item);
				item.requestFocus();
				item.setText(i == 0 ? "eggs" : "bread");
			}
			save(s);
		});
		NoteList l = (NoteList) items(id).get(1);
		assertEquals("Market", l.Title);
		assertEquals(2, l.Items.size());
		assertEquals("eggs", l.Items.get(0).Text);
		assertEquals("bread", l.Items.get(1).Text);
		assertEquals("Market", text(row(a, 1), R.id.txt_note_add_list_title));
	}

	/** A link item, opened in the browser from its item menu. */
	@Test
	public void linkItemIsAddedAndOpened() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		screen(a, addMenu(a, 5), ActivityAddLink.class, s -> {
			type(s, R.id.edt_form_add_link_title, "Docs");
			type(s, R.id.edt_form_add_link_content, "example.org");
			save(s);
		});
		NoteLink l = (NoteLink) items(id).get(1);
		assertEquals("Docs", l.Title);
		assertEquals("http://example.org", l.Link);
		menu(row(a, 1).findViewById(R.id.txt_note_add_link), R.id.action_note_add_link_browser);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org", browser.getDataString());

		// with no app that can view it, a notice instead of a crash
		shadowOf(a.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, as on a device without a browser.
		menu(row(a, 1).findViewById(R.id.txt_note_add_link), R.id.action_note_add_link_browser);
		assertEquals(a.getString(R.string.content_not_valid), ShadowToast.getTextOfLatestToast());

		// Reset so the next toast check cannot pass on the earlier toast, which has the same text.
		ShadowToast.reset();
		// for a note that cannot be loaded the screen says so and closes
		ActivityAddLink gone = Robolectric.buildActivity(ActivityAddLink.class,
				new Intent(ctx, ActivityAddLink.class).putExtra("idgen", "gone")).setup().get();
		assertTrue(gone.isFinishing());
		assertEquals(ctx.getString(R.string.content_not_valid), ShadowToast.getTextOfLatestToast());
	}

	/** A quote item, edited from its item menu. */
	@Test
	public void quoteItemIsAddedAndEdited() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		screen(a, addMenu(a, 9), ActivityAddQuote.class, s -> {
			type(s, R.id.edt_form_add_quote_text, "To be or not to be");
			type(s, R.id.edt_form_add_quote_source, "Hamlet");
			save(s);
		});
		NoteQuote q = (NoteQuote) items(id).get(1);
		assertEquals("To be or not to be", q.Quote);
		assertEquals("Hamlet", q.Source);
		menu(row(a, 1).findViewById(R.id.txt_note_add_quote_text), R.id.action_note_add_text_edit);
		// Only the source changes; the quote text must come through as it was.
		screen(a, shadowOf(a).getNextStartedActivity(), ActivityAddQuote.class, s -> {
			type(s, R.id.edt_form_add_quote_source, "Shakespeare");
			save(s);
		});
		q = (NoteQuote) items(id).get(1);
		assertEquals("Shakespeare", q.Source);
		assertEquals("To be or not to be", q.Quote);
		assertEquals("Shakespeare", text(row(a, 1), R.id.txt_note_add_quote_source));

		// a save the database refuses keeps the screen open with the quote; the next one saves it once
		ActivityAddQuote s = Robolectric.buildActivity(ActivityAddQuote.class, addMenu(a, 9)).setup().get();
		type(s, R.id.edt_form_add_quote_text, "Brevity");
		// With the note table renamed the save fails; the screen keeps its text and stays open,
		// and once the table is back one more save adds the quote, once, at index 2.
		db.getWritableDatabase().execSQL("ALTER TABLE note RENAME TO note_away");
		save(s);
		assertFalse(s.isFinishing());
		assertEquals(ctx.getString(R.string.internalerror), ShadowToast.getTextOfLatestToast());
		db.getWritableDatabase().execSQL("ALTER TABLE note_away RENAME TO note");
		save(s);
		assertTrue(s.isFinishing());
		assertEquals(3, items(id).size());
		assertEquals("Brevity", ((NoteQuote) items(id).get(2)).Quote);
	}

	static int width(File f) {
		// Decodes the file only to read its width, the measure the picture tests use.
		return BitmapFactory.decodeFile(f.getPath()).getWidth();
	}

	/** Pictures from the gallery and the camera, replaced, viewed and deleted. */
	@Test
	public void picturesFromGalleryAndCameraAreReplacedViewedAndDeleted() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		// The gallery and camera source files go under external storage's DCIM folder.
		File shots = new File(Environment.getExternalStorageDirectory(), "DCIM");

		// the gallery answers with a content URI
		Intent pick = addMenu(a, 2);
		// The picked file is stored in dir under the item's ImageName; width 40 marks it as this
		// source.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Media.add(jpeg(new File(shots, "g1.jpg"), 40, 30).getPath())));
		idle();
		NoteImage img = (NoteImage) items(id).get(1);
		File stored = new File(dir, img.ImageName);
		assertEquals(40, width(stored));

		// the camera writes where EXTRA_OUTPUT says and answers without data
		Intent cam = addMenu(a, 3);
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT may be a file URI or a Media URI; either way the shot is written at the
		// path it resolves to, and the result carries no data.
		File shot = jpeg(new File("file".equals(out.getScheme()) ? out.getPath()
				: Media.paths.get(Integer.parseInt(out.getLastPathSegment()))), 60, 20);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
		assertEquals(60, width(new File(dir, ((NoteImage) items(id).get(2)).ImageName)));
		// The camera's file is gone after the result, leaving the picture only in dir.
		assertFalse(shot.exists());

		// replaced from the gallery: same item, new picture
		menu(row(a, 1), R.id.action_note_add_image_galery);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Media.add(jpeg(new File(shots, "g2.jpg"), 80, 10).getPath())));
		idle();
		assertEquals(img.Id, ((NoteImage) items(id).get(1)).Id);
		// Same item and same file name, new content: width 80 shows the replacement overwrote
		// stored.
		assertEquals(80, width(stored));

		// a replacement that cannot be read keeps the old picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// With invalid image data refused, the three-byte file cannot be decoded, so the
		// replacement fails with a toast and stored stays.
		menu(row(a, 1), R.id.action_note_add_image_galery);
		File bad = new File(shots, "bad.jpg");
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Media.add(bad.getPath())));
		idle();
		assertEquals(ctx.getString(R.string.failed_get_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(stored.exists());

		// viewed
		menu(row(a, 1), R.id.action_note_add_image_view);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(img.ImageName, view.getStringExtra("idpic"));
		ActivityPicViewer viewer = Robolectric.buildActivity(ActivityPicViewer.class, view).setup().get();
		ImageView shown = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The viewer shows the replaced picture, 80 wide.
		assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// deleted with its file
		menu(row(a, 1), R.id.action_note_add_image_delete);
		confirm();
		assertFalse(stored.exists());
		// Before the delete the note held body, gallery picture and camera picture; afterwards it
		// holds 2 items, and the camera picture has moved up to index 1.
		assertEquals(2, items(id).size());
		assertTrue(items(id).get(1) instanceof NoteImage);
		assertFalse(img.Id.equals(((NoteImage) items(id).get(1)).Id));

		// a picker whose provider gives no file path adds nothing
		shadowOf(a).receiveResult(addMenu(a, 2), Activity.RESULT_OK, new Intent().setData(Media.add(null)));
		// Media.add(null) gives a URI whose row has only a display-name column, so no path can be
		// read and nothing is added.
		idle();
		assertEquals(2, items(id).size());

		// inserted above the camera picture from the camera, and below that one from the gallery
		String camId = ((NoteImage) items(id).get(1)).Id;
		// camId is the camera picture, now at index 1.
		menu(row(a, 1), R.id.action_note_add_image_add_above);
		cam = addMenu(a, 3);
		out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File("file".equals(out.getScheme()) ? out.getPath()
				: Media.paths.get(Integer.parseInt(out.getLastPathSegment()))), 30, 30);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
		// The picture added above pushes camId to index 2; the gallery one, added below the new
		// picture at index 1, then sits at 2 and pushes camId to 3.
		assertEquals(camId, ((NoteImage) items(id).get(2)).Id);
		menu(row(a, 1), R.id.action_note_add_image_add_bellow);
		shadowOf(a).receiveResult(addMenu(a, 2), Activity.RESULT_OK,
				new Intent().setData(Media.add(jpeg(new File(shots, "g3.jpg"), 20, 20).getPath())));
		idle();
		assertEquals(20, width(new File(dir, ((NoteImage) items(id).get(2)).ImageName)));
		assertEquals(camId, ((NoteImage) items(id).get(3)).Id);
	}

	/** A black-and-white photo in a note is shown in its grey, not as a mask. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void greyPictureIsShownInItsGrey() throws Exception {
		// An 8x8 single-channel image with every sample 200; x walks all 64 pixels, column x % 8
		// and row x / 8.
		BufferedImage grey = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < 64; x++)
			grey.getRaster().setSample(x % 8, x / 8, 0, 200);
		ImageIO.write(grey, "jpg", new File(dir, "grey.jpg"));
		ImageView pic = (ImageView) row(editor(note(new NoteImage("g", "grey.jpg"))).get(), 0).findViewById(R.id.img_note_add_pic);
		// The drawable is set later than the row, so this polls at most 100 times, 50 ms apart.
		for (int i = 0; i < 100 && pic.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		int px = ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(4, 4);
		// Alpha must be full and the blue byte within 8 of 200, so the grey is drawn as a colour
		// rather than as a mask.
		assertEquals(0xff, px >>> 24);
		assertEquals(200, px & 0xff, 8);
	}

	/** Records on ActivityAddAudio's button, the device's microphone writing the recorder's file. */
	static void record(ActivityAddAudio s) throws Exception {
		s.findViewById(R.id.btn_note_add_audio).performClick();
		// Reaches the private audioRecorder field for its MediaRecorder and writes 3 bytes at its
		// output path, since nothing else writes that file here.
		MediaRecorder r = ReflectionHelpers.<AudioRecorder>getField(s, "audioRecorder").getRecorder();
		Files.write(new File(shadowOf(r).getOutputPath()).toPath(), new byte[] { 7, 7, 7 });
		// The second click ends the recording.
		s.findViewById(R.id.btn_note_add_audio).performClick();
	}

	/** Audio recorded and played; in template mode the title screen follows. */
	@Test
	public void audioIsRecordedAndPlayed() throws Exception {
		// Every data source reports 1000 ms, so playback can start on the 3-byte file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		screen(a, addMenu(a, 7), ActivityAddAudio.class, EditorTest::record);
		NoteAudio au = (NoteAudio) items(id).get(1);
		// The note's audio file holds the 3 bytes written during recording.
		assertEquals(3, new File(dir, au.filename).length());

		ImageView play = (ImageView) row(a, 1).findViewById(R.id.img_note_add_audio_play);
		play.performClick();
		assertEquals(R.drawable.ic_media_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		AudioRecorder player = ReflectionHelpers.getField(a, "audioRecorder");
		assertTrue(player.isPlay());

		ActivityTemplate picker = Robolectric.buildActivity(ActivityTemplate.class).setup().get();
		picker.findViewById(R.id.template_dictation).performClick();
		ActivityAddAudio t = Robolectric.buildActivity(ActivityAddAudio.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		record(t);
		// In template mode, finishing a recording starts ActivityTitleTemplate with the new note's
		// id as idnote.
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(ActivityTitleTemplate.class.getName(), next.getComponent().getClassName());
		ActivityTitleTemplate title = Robolectric.buildActivity(ActivityTitleTemplate.class, next).setup().get();
		type(title, R.id.edt_activity_title_template, "Voice memo");
		save(title);
		Note n = db.getNoteByGen(next.getStringExtra("idnote"));
		assertEquals("Voice memo", n.Title);
		assertEquals(-1, n.Reminder.Repeat);
		assertTrue(new File(dir, ((NoteAudio) n.Contents.get(0)).filename).exists());

		// the title screen for a note that cannot be loaded says so and closes
		assertTrue(Robolectric.buildActivity(ActivityTitleTemplate.class,
				new Intent(ctx, ActivityTitleTemplate.class).putExtra("idnote", "gone")).setup().get().isFinishing());

		// leaving while recording stops the recorder and its timer and keeps no file
		ActivityController<ActivityAddAudio> rc = Robolectric.buildActivity(ActivityAddAudio.class, addMenu(a, 7)).setup();
		rc.get().findViewById(R.id.btn_note_add_audio).performClick();
		AudioRecorder mic = ReflectionHelpers.getField(rc.get(), "audioRecorder");
		// The output path of the recording just started; one byte is written so there is a file to
		// remove.
		File temp = new File(shadowOf(mic.getRecorder()).getOutputPath());
		Files.write(temp.toPath(), new byte[] { 7 });
		rc.pause().stop().destroy();
		assertNull(mic.getRecorder());
		assertFalse(temp.exists());
		// After destroy, the timer runnable must no longer be queued on its handler.
		assertFalse(ReflectionHelpers.<android.os.Handler>getField(rc.get(), "timerHandler")
				.hasCallbacks(ReflectionHelpers.getField(rc.get(), "updateTimerThread")));
		// The editor's note is unchanged: still the body and the first recording.
		assertEquals(2, items(id).size());
	}

	/** A recorded video lands in the "blastnote" dir and plays from there. */
	@Test
	public void recordedVideoIsStoredAndPlayed() throws Exception {
		ActivityAdd a = editor(null).get();
		String id = a.idGen;
		// None of the nine add-menu entries checked above records video, so recording is started
		// through setupVideoRec.
		a.setupVideoRec(ActivityAdd.CODE_ADD_VIDEO);
		Intent rec = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.getAction());
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] { 1, 2, 3, 4 });
		// The result URI resolves through Media to the clip, whose 4 bytes must end up in dir and
		// be gone from DCIM.
		shadowOf(a).receiveResult(rec, Activity.RESULT_OK, new Intent().setData(Media.add(clip.getPath())));
		idle();
		NoteVideo v = (NoteVideo) items(id).get(1);
		File stored = new File(dir, v.filename);
		assertEquals(4, stored.length());
		assertFalse(clip.exists());

		// A plain click on a video row opens its item menu; view then starts ActivityVidPlayer
		// with the stored file's absolute path.
		row(a, 1).performClick();
		pick(R.id.action_note_add_video_view);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityVidPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(stored.getAbsolutePath(), play.getStringExtra("pathvideo"));
	}

	/** Items reordered by drag on ActivityReorder, which the editor's view button opens. */
	@Test
	public void itemsAreReorderedByDrag() throws Exception {
		// Four items of three kinds, in order a, b, c, d.
		String id = note(new NoteText("a", null, "alpha"), new NoteText("b", null, "beta"),
				new NoteQuote("c", "src", "gamma"), new NoteVideo("d", "vid_d.mp4"));
		ActivityAdd a = editor(id).get();
		a.findViewById(R.id.btn_add_view).performClick();
		Intent start = shadowOf(a).getNextStartedActivity();
		ActivityController<ActivityReorder> rc = Robolectric.buildActivity(ActivityReorder.class, start).setup();
		DragSortListView lv = (DragSortListView) rc.get().findViewById(R.id.lv_reorder);
		shadowOf((ListView) lv).populateItems();
		assertEquals(4, lv.getChildCount());
		// Moving index 0 to 2 gives b, c, a, d.
		lv.moveItem(0, 2);
		// Back is sent as a down and up key pair, which must finish the screen.
		rc.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		rc.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(rc.get().isFinishing());
		// Even with RESULT_CANCELED fed back, the new order must be in the database and in the
		// editor's rows.
		shadowOf(a).receiveResult(start, Activity.RESULT_CANCELED, null);
		idle();
		List<ANoteContent> order = items(id);
		assertEquals("b", ((NoteText) order.get(0)).Id);
		assertEquals("c", ((NoteQuote) order.get(1)).Id);
		assertEquals("a", ((NoteText) order.get(2)).Id);
		assertEquals("d", ((NoteVideo) order.get(3)).Id);
		assertEquals("alpha", text(row(a, 2), R.id.txt_note_add_text_content));
	}
}
