/*
 * Robolectric tests for the add-location screen. Before each test, the note server stub is
 * started, AsyncTask work is captured in a list instead of running, GPS is enabled, and a note
 * "loc" with text items t1 and t2 is saved. One test feeds a GPS fix, types a query and runs the
 * captured search by hand. It checks the listed venues, taps one and expects it inserted after t1,
 * then checks that the note view's location row opens a geo intent, or shows a toast when no app
 * can handle it. The other test checks that, without a fix, the screen only shows a waiting toast.
 */
package com.valdedex.blastnote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityAddLocation;
import com.valdedex.blastnote.ui.ActivityView;
import com.valdedex.blastnote.utils.LocationListObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.NoteServer;

/** A venue found through the venue search (stubs/server) becomes a location item. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	Application app = RuntimeEnvironment.getApplication();
	DBHandler db = new DBHandler(app);
	LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Holds the AsyncTask work the screen hands to its executor, so each test decides when, and
	 * whether, the search runs.
	 */
	List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		NoteServer.start();
		// Every executed AsyncTask lands in tasks instead of running, so the venue request stays
		// pending until a test calls run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// The provider must be enabled for the simulated fix later to reach the screen's
		// listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The two text items give the location an exact expected slot: inserted below t1, it
		// should end up at index 1, before t2.
		db.addNote("loc", new Note("loc", "walk", "2026-12-17T10:00:00.0000000+07:00", 0,
				new ArrayList<ANoteContent>(Arrays.asList(new NoteText("t1", null, "start"), new NoteText("t2", null, "end"))),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));
	}

	/** Opens the location screen as ActivityAdd does for "add below" the item t1. */
	ActivityAddLocation open() {
		// Extras, with keys as the screen reads them: the target note, insert-below mode, and the
		// item to insert after.
		Intent i = new Intent(app, ActivityAddLocation.class).putExtra("idgen", "loc")
				.putExtra("add_bellow", true).putExtra("idcontent", "t1");
		return Robolectric.buildActivity(ActivityAddLocation.class, i).setup().get();
	}

	/** Types the query and waits, up to 3 s, for the screen's typing pause to pass. */
	void type(Activity a, String query, String toastUntil) throws InterruptedException {
		((EditText) a.findViewById(R.id.edt_form_add_location_title)).setText(query);
		// At most 60 rounds of 50 ms, about 3 s. The wait ends early once a task is queued or the
		// latest toast equals toastUntil. The first test passes an empty string, so its wait ends
		// on the queued task.
		for (int i = 0; i < 60 && tasks.isEmpty() && !toastUntil.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			// Running the main looper's due work each round lets the screen's delayed,
			// after-typing search fire.
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void typedQueryListsNearVenuesAndTappedOneIsAddedBelowItem() throws Exception {
		ActivityAddLocation a = open();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2010);
		fix.setLongitude(106.8210);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		// The fix has 20 m accuracy and a current time; the idle after it delivers the fix to the
		// screen's listener.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(getMainLooper()).idle();

		type(a, "kopi", "");
		// Exactly one search task is expected from the single typed query.
		assertEquals(1, tasks.size());
		// Running the task sends the request to the stub server; the idle after it lets the result
		// reach the list on the main thread.
		tasks.remove(0).run();
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.lst_form_add_location);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((LocationListObject) list.getAdapter().getItem(i)).name);
		assertEquals(Arrays.asList("Kopi Senja", "Kopi Pagi Corner", "Kopi Bukit"), names);

		// Position 1 is the second venue, the one the assertions below expect to be stored.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		List<ANoteContent> items = db.getNoteByGen("loc").Contents;
		// Three items means t1, the new location, then t2; index 1 being the location confirms the
		// insert-below placement.
		assertEquals(3, items.size());
		NoteLocation place = (NoteLocation) items.get(1);
		assertEquals("Kopi Pagi Corner", place.Title);
		// Coordinates are stored as strings, so they are parsed and compared within 1e-9.
		assertEquals(-6.23, Double.parseDouble(place.Coordinate.Latitude), 1e-9);
		assertEquals(106.85, Double.parseDouble(place.Coordinate.Longitude), 1e-9);

		// the note view's location item opens maps, or says there is none
		ActivityView view = Robolectric.buildActivity(ActivityView.class,
				new Intent(app, ActivityView.class).putExtra("idnote", "loc")).setup().get();
		ListView rows = (ListView) view.findViewById(R.id.lv_note_view);
		View row = null;
		// Walks the adapter's rows until one contains the location header view, which is the row
		// the click targets.
		for (int i = 0; row == null; i++)
			row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.ll_note_view_location_atas);
		row.performClick();
		// The first click starts the geo view intent, which is recorded without needing an
		// activity to resolve it.
		Intent maps = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo:" + place.Coordinate.Latitude + "," + place.Coordinate.Longitude, maps.getDataString());
		// From here, starting an activity that nothing resolves fails, so the second click takes
		// the screen's no-maps path and shows a toast.
		shadowOf(app).checkActivities(true);
		row.performClick();
		assertEquals(app.getString(R.string.dont_have_maps), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutFixItWaitsForLocationAndRequestsNothing() throws Exception {
		// No fix is simulated in this test, so the screen has no location to search around.
		ActivityAddLocation a = open();
		String waiting = app.getString(R.string.waiting_for_location);
		type(a, "kopi", waiting);
		assertEquals(waiting, ShadowToast.getTextOfLatestToast());
		// No task was queued, so no venue request was made, and the list stays empty.
		assertTrue(tasks.isEmpty());
		assertEquals(0, ((ListView) a.findViewById(R.id.lst_form_add_location)).getAdapter().getCount());
	}
}
