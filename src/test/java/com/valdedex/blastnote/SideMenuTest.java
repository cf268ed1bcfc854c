/*
 * Tests ActivityMain's side menu under Robolectric. Each helper acts on the activity and then
 * drains the main looper. `swipe` sends touch events to the sliding menu view, `pick` opens the
 * menu and taps a list entry, and `back` presses the back key. The test then checks which fragment
 * sits in the container, which activity was started next, or whether the activity is finishing.
 * The `@Before` method runs before each test and removes the network first.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valdedex.blastnote.ui.ActivityAdd;
import com.valdedex.blastnote.ui.ActivityMain;
import com.valdedex.blastnote.ui.ActivityQueue;
import com.valdedex.blastnote.ui.fragment.FragmentAbout;
import com.valdedex.blastnote.ui.fragment.FragmentBackup;
import com.valdedex.blastnote.ui.fragment.FragmentMain;
import com.valdedex.blastnote.ui.fragment.FragmentRestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityMain's side menu. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Before
	public void offline() {
		// no network, so FragmentMain's resume does not ask the note server for view counts
		Context ctx = RuntimeEnvironment.getApplication();
		// A null active network info makes the shadowed connectivity manager report that there is
		// no connection.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so fragment transactions and handler posts
		// caused by the last action take effect before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityMain start() {
		// `setup()` takes the activity through create, start and resume, and then `idle()` flushes
		// any work those steps posted.
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		return a;
	}

	static Fragment shown(ActivityMain a) {
		// Whatever fragment is in `R.id.container` is the screen the menu last switched to, and
		// the test checks it by its type.
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static ListView menu(ActivityMain a) {
		return (ListView) a.findViewById(R.id.slidingmenu_view);
	}

	/** A finger dragged dx pixels across the screen's content. */
	static void swipe(ActivityMain a, float dx) {
		// The events go to the view that `getSlidingMenu()` returns, not to one of its children.
		View root = a.getSlidingMenu();
		long t = SystemClock.uptimeMillis();
		// Only x changes: the finger goes down at (300, 400), moves 50 ms later to 300 + dx, and
		// lifts there. So dx = 200 is a drag to the right and dx = -200 a drag to the left.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx, 400, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
		idle();
	}

	/** Opens the side menu with a swipe and taps its entry at position. */
	static void pick(ActivityMain a, int position) {
		// A 200 px drag to the right opens the menu. The asserts on both sides of the tap check
		// that the menu was open and that choosing an entry closed it.
		swipe(a, 200);
		assertTrue(menu(a).isShown());
		// The shadowed list view performs a click on the item at this position, which reaches the
		// list's item click listener.
		shadowOf(menu(a)).performItemClick(position);
		idle();
		assertFalse(menu(a).isShown());
	}

	static void back(ActivityMain a) {
		// Both a down and an up event are sent, the pair a real key press delivers.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void menuEntriesSwitchScreensAndBackReturnsHome() {
		ActivityMain a = start();
		assertFalse(menu(a).isShown());
		swipe(a, 200);
		assertTrue(menu(a).isShown());
		swipe(a, -200);
		assertFalse(menu(a).isShown());
		// back closes an open menu and stays in the app
		swipe(a, 200);
		// Back with the menu open closes the menu, and `isFinishing()` then shows the activity was
		// not left.
		back(a);
		assertFalse(menu(a).isShown());
		assertFalse(a.isFinishing());

		// As the asserts show, entry 3 is backup, 4 is restore, 5 is about, 0 is home, and 1 and 2
		// start other activities.
		pick(a, 3);
		assertTrue(shown(a) instanceof FragmentBackup);
		back(a);
		assertTrue(shown(a) instanceof FragmentMain);
		pick(a, 4);
		assertTrue(shown(a) instanceof FragmentRestore);
		// One screen can switch straight to another, here from restore to about, without going
		// home first.
		pick(a, 5);
		assertTrue(shown(a) instanceof FragmentAbout);
		pick(a, 0);
		assertTrue(shown(a) instanceof FragmentMain);

		pick(a, 1);
		// `getNextStartedActivity()` takes the oldest started intent off the shadow's list, so
		// each check consumes exactly one start.
		assertEquals(ActivityAdd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		pick(a, 2);
		assertEquals(ActivityQueue.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Starting the add and queue activities leaves FragmentMain in the container.
		assertTrue(shown(a) instanceof FragmentMain);

		// on the main screen with the menu closed, back leaves the app
		back(a);
		assertTrue(a.isFinishing());
	}
}
