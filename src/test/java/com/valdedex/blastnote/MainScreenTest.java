/*
 * Robolectric tests of the main note list that ActivityMain shows through FragmentMain. Each test
 * saves notes through DBHandler, starts the activity, and drives the fragment through helpers. The
 * helpers lay out the list rows, open the action bar's popup menu, long-press rows to start
 * selection, and trigger action-mode items read from the private field mMode. The typed search is
 * awaited by polling the private flag firstediting. The network is switched off before every test.
 * The tests cover row order and formatting, the menu entries, search, selection actions with
 * removal of media files, and the About screen.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityMain;
import com.valdedex.blastnote.ui.ActivityShare;
import com.valdedex.blastnote.ui.ActivityTemplate;
import com.valdedex.blastnote.ui.fragment.FragmentAbout;
import com.valdedex.blastnote.ui.fragment.FragmentMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen that ActivityMain starts with. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Every note shares this timestamp, yet the expected orders are always the reverse of the
	 * order the notes were added.
	 */
	static final String DATE = "2026-12-17T12:00:00.0000000+00:00";
	Context ctx = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(ctx);
	/**
	 * Media files named by image and audio items are written here, so the delete test can check
	 * that they are removed.
	 */
	File dir = ctx.getDir("blastnote", Context.MODE_PRIVATE);

	@Before
	public void offline() {
		// no network, so FragmentMain's resume does not ask the note server for view counts
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Builds a note with the shared timestamp, the given view count and items, and fixed
	 * placeholder values for the remaining fields.
	 */
	static Note note(String id, String title, int views, ANoteContent... items) {
		return new Note(id, title, DATE, views, new ArrayList<ANoteContent>(Arrays.asList(items)),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1));
	}

	/**
	 * Writes three bytes so the file exists on disk; the delete test later asserts it no longer
	 * exists.
	 */
	File media(String name) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return f;
	}

	/**
	 * Runs main-looper work that is due now; called after each UI action so posted work lands
	 * before assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<ActivityMain> start() {
		// setup() takes the activity through create, start and resume; the idle then runs whatever
		// the fragment posted while loading.
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		idle();
		return c;
	}

	static FragmentMain main(ActivityMain a) {
		// The current fragment in R.id.container; it is FragmentMain until the side menu replaces
		// it.
		return (FragmentMain) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static ListView list(ActivityMain a) {
		ListView lv = (ListView) main(a).getView().findViewById(R.id.lv_note);
		// populateItems lays out the rows, so getChildCount and getChildAt return real row views.
		shadowOf(lv).populateItems();
		return lv;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> titles(ActivityMain a) {
		ListView lv = list(a);
		List<String> t = new ArrayList<String>();
		// Reads only the laid-out rows, so the result reflects what the list currently shows, not
		// what the database holds.
		for (int i = 0; i < lv.getChildCount(); i++)
			t.add(text(lv.getChildAt(i), R.id.txt_row_note_title));
		return t;
	}

	/** Opens the action bar's "more" item and picks entry index of the popup it shows. */
	static void more(ActivityMain a, int index) {
		// The options menu must be built into a RoboMenu before clickMenuItem can find
		// R.id.action_menu. The tests use popup index 0 for templates, 1 for the grid and 2 for
		// the side menu.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(a));
		shadowOf(a).clickMenuItem(R.id.action_menu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.brixzen_fakeoptionmenu_lv_main);
		shadowOf(items).performItemClick(index);
		idle();
	}

	static void longPress(ActivityMain a, int pos) {
		ListView lv = list(a);
		// Calls the long-click listener directly, passing pos as both the position and the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
		idle();
	}

	/** Picks an item of the selection's action mode. */
	static void action(ActivityMain a, int id) {
		// The fragment keeps its action mode in the private field mMode; performIdentifierAction
		// returns true only if the item was handled.
		ActionMode mode = ReflectionHelpers.getField(main(a), "mMode");
		assertTrue(mode.getMenu().performIdentifierAction(id, 0));
		idle();
	}

	static void confirm() {
		// Presses the positive button of the most recent dialog, which is the delete confirmation
		// in these tests.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startListsNotesNewestFirstOrTheEmptyMessage() {
		ActivityController<ActivityMain> c = start();
		ActivityMain a = c.get();
		// With an empty database, the info text is visible and shows the empty-list message.
		TextView info = (TextView) main(a).getView().findViewById(R.id.main_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(a.getString(R.string.loonely_note), info.getText().toString());

		db.addNote("a", note("a", "groceries", 0, new NoteText("t1", "", "milk and eggs")));
		db.addNote("b", note("b", "meeting", 7, new NoteText("t2", "", "x".repeat(200))));
		// Pausing and resuming reloads the list, picking up the notes saved behind the screen's
		// back.
		c.pause().resume();
		idle();

		ListView lv = list(a);
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(2, lv.getChildCount());
		View first = lv.getChildAt(0), second = lv.getChildAt(1);
		assertEquals("meeting", text(first, R.id.txt_row_note_title));
		assertEquals("Thursday, December 17, 2026", text(first, R.id.txt_row_note_tanggal));
		// A 200-character body is shown as its first 137 characters plus "...".
		assertEquals("x".repeat(137) + "...", text(first, R.id.txt_row_note_isi));
		assertEquals("7", text(first, R.id.txt_row_note_view));
		assertEquals(View.VISIBLE, first.findViewById(R.id.txt_row_note_view).getVisibility());
		assertEquals("groceries", text(second, R.id.txt_row_note_title));
		assertEquals("milk and eggs", text(second, R.id.txt_row_note_isi));
		// A note with zero views hides the view counter, while the first note shows 7.
		assertEquals(View.GONE, second.findViewById(R.id.txt_row_note_view).getVisibility());

		// a refresh after a note went, and the screen re-created as after a rotation
		db.deleteNote("a");
		// initReView reloads from the database without a lifecycle change.
		main(a).initReView();
		idle();
		assertEquals(Arrays.asList("meeting"), titles(a));
		// recreate builds a new activity, so the list must be reloaded from the database; c.get()
		// returns the new instance.
		c.recreate();
		idle();
		assertEquals(Arrays.asList("meeting"), titles(c.get()));
	}

	@Test
	public void moreMenuOpensTemplatesSwitchesToGridForLaterStartsAndTogglesSideMenu() {
		db.addNote("a", note("a", "groceries", 0, new NoteText("t1", "", "milk")));
		ActivityMain a = start().get();

		more(a, 0);
		assertEquals(ActivityTemplate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Entry 1 switches the fragment from list to grid.
		more(a, 1);
		View v = main(a).getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.gr_note).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.lv_note).getVisibility());
		// A second activity also starts in grid mode, with the one note, so the choice outlives
		// the first activity.
		ActivityMain again = start().get();
		GridView grid = (GridView) main(again).getView().findViewById(R.id.gr_note);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getCount());

		assertFalse(a.getSlidingMenu().isMenuShowing());
		// Entry 2 opens the sliding side menu.
		more(a, 2);
		assertTrue(a.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void searchFiltersTheListWhenTypedAndByButton() throws Exception {
		db.addNote("a", note("a", "groceries", 0, new NoteText("t1", "", "milk")));
		db.addNote("b", note("b", "meeting", 0, new NoteText("t2", "", "budget")));
		ActivityMain a = start().get();
		FragmentMain f = main(a);
		EditText edt = (EditText) f.getView().findViewById(R.id.edt_main_search);

		edt.setText("budget");
		awaitTypedSearch(a, Arrays.asList("meeting"));

		edt.setText("milk");
		// The button filters right away, so the titles are checked without any wait; the typed
		// search then repeats the same result.
		f.getView().findViewById(R.id.btn_main_search).performClick();
		assertEquals(Arrays.asList("groceries"), titles(a));
		awaitTypedSearch(a, Arrays.asList("groceries"));

		// the typed search's results reach the list on the UI thread, so a layout before then
		// still finds the list it was told of
		edt.setText("");
		// Waits up to 10 s for firstediting without idling the main looper, so the typed search's
		// results have not yet been delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!((Boolean) ReflectionHelpers.getField(f, "firstediting")) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// A layout at this point still shows the earlier filtered list, since the new results have
		// not reached it.
		list(a).requestLayout();
		assertEquals(Arrays.asList("groceries"), titles(a));
		awaitTypedSearch(a, Arrays.asList("meeting", "groceries"));
	}

	/** The typed search runs once typing has paused for about half a second. */
	static void awaitTypedSearch(ActivityMain a, List<String> expected) throws InterruptedException {
		// Polls the private flag firstediting, for up to 10 s, sleeping and idling each round. The
		// final idle delivers the results the search posted.
		long end = System.currentTimeMillis() + 10000;
		while (!((Boolean) ReflectionHelpers.getField(main(a), "firstediting")) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		idle();
		assertEquals(expected, titles(a));
	}

	@Test
	public void selectionEditsSharesCopiesLinkAndDeletesWithMedia() throws Exception {
		// Note a owns an image and an audio file, and note c owns an image; all three should be
		// removed with their notes.
		File picA = media("foto_a.jpg"), audioA = media("audio_a.3gp"), picC = media("foto_c.jpg");
		db.addNote("a", note("a", "groceries", 0, new NoteImage("i1", "foto_a.jpg"), new NoteAudio("s1", "audio_a.3gp")));
		Note b = note("b", "meeting", 0, new NoteText("t2", "", "budget"));
		// Only b has a link, so copying b fills the clipboard while copying c shows the get-link
		// message.
		b.Link = "LINKB";
		db.addNote("b", b);
		db.addNote("c", note("c", "call", 0, new NoteImage("i2", "foto_c.jpg")));
		ActivityController<ActivityMain> c = start();
		ActivityMain a = c.get();
		// With equal timestamps, c, b, a is the reverse of the insertion order.
		assertEquals(Arrays.asList("call", "meeting", "groceries"), titles(a));

		// Position 1 is "meeting", note b, for the edit, share and copy actions.
		longPress(a, 1);
		action(a, R.id.action_note_edit);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityAdd.class.getName(), edit.getComponent().getClassName());
		assertEquals("b", edit.getStringExtra("idnote"));

		longPress(a, 1);
		action(a, R.id.action_note_share);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		assertEquals("b", share.getStringExtra("idnote"));

		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		longPress(a, 1);
		action(a, R.id.action_note_copy);
		assertEquals("http://notes.example/note.php?link=LINKB", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
		longPress(a, 0);
		action(a, R.id.action_note_copy);
		assertEquals(a.getString(R.string.share_get_link), ShadowToast.getTextOfLatestToast());

		// delete many, then the list keeps following: a note written while away, and a delete of one
		longPress(a, 0);
		shadowOf(list(a)).performItemClick(2);
		action(a, R.id.action_note_delete);
		confirm();
		assertEquals(1, db.getNoteCount());
		assertFalse(picC.exists());
		assertFalse(picA.exists());
		assertFalse(audioA.exists());
		assertEquals(Arrays.asList("meeting"), titles(a));

		// A note added while paused must appear after resume, at the top of the list.
		c.pause();
		db.addNote("d", note("d", "todo", 0, new NoteText("t4", "", "call back")));
		c.resume();
		idle();
		assertEquals(Arrays.asList("todo", "meeting"), titles(a));

		// Position 1 is now "meeting". The single-note delete removes b and ends selection mode.
		longPress(a, 1);
		action(a, R.id.action_note_delete_satu);
		confirm();
		assertNull(db.getNoteByGen("b"));
		assertEquals(Arrays.asList("todo"), titles(a));
		assertFalse(main(a).multiselectmode);
	}

	@Test
	public void sideMenuAboutShowsTheAboutScreen() {
		ActivityMain a = start().get();
		// Opening the menu first makes its rows available; picking About closes the menu and puts
		// FragmentAbout in the container.
		a.getSlidingMenu().toggle();
		ListView menu = (ListView) a.findViewById(R.id.slidingmenu_view);
		shadowOf(menu).populateItems();
		shadowOf(menu).clickFirstItemContainingText(a.getString(R.string.menu_about));
		idle();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		FragmentAbout about = (FragmentAbout) a.getSupportFragmentManager().findFragmentById(R.id.container);
		// the support library wraps a fragment's view in a frame
		TextView text = (TextView) ((ViewGroup) about.getView()).getChildAt(0);
		// The About text is expected to begin with the app's name.
		assertTrue(text.getText().toString().startsWith(a.getString(R.string.app_name)));
	}
}
