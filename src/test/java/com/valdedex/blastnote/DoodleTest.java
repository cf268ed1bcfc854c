/*
 * Draws on ActivityAddDoodle's ViewPaint with touch events, under native graphics so pixels are
 * real. It then decodes the saved picture and checks colours at chosen points. Gallery is a
 * content provider under authority media.example that answers the picked URI with a PNG written by
 * the test. The steps are a stroke cleared from the menu, a red stroke 20 wide, and a blue picture
 * dragged into place. A final save must finish the activity with RESULT_OK and append the picture
 * as the note's second item.
 */
package com.valdedex.blastnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteText;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.ui.ActivityAddDoodle;
import com.valdedex.blastnote.utils.ViewPaint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A doodle drawn, a picture added and moved, saved as a picture item of the note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest {
	Context context = RuntimeEnvironment.getApplication();

	/** The gallery: answers a picture's content URI with its file path, as the media store does. */
	public static class Gallery extends ContentProvider {
		/**
		 * Returned for any query; set by the test before the picker result is delivered.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// One row with one DATA column, whatever URI is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with down time and event time both now; recycle returns it to the
		// pool once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	View popup() {
		// The menu, colour and pen choices each open a PopupWindow, so the latest one is the popup
		// the preceding click opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	static void assertColor(int expected, int actual) {
		// Each channel may differ by up to 39, allowing for compression in the saved .jpg; the
		// failure message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void doodleWithMovedPictureIsSavedAsPictureItem() throws Exception {
		DBHandler db = new DBHandler(context);
		String idGen = DBHandler.generateID();
		db.addNote(idGen, new Note(idGen, "sketch", db.getNowDate(), 0,
				new ArrayList<ANoteContent>(Arrays.asList(new NoteText("t1", "", "body"))),
				"0001-01-01T00:00:00.0000000+00:00", new Reminder("0001-01-01T00:00:00.0000000+00:00", -1)));

		// a blue 60x60 picture in the gallery
		int blue = Color.rgb(20, 60, 220);
		// A solid 60x60 picture, written as PNG to the cache dir for Gallery to return.
		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(blue);
		File pictureFile = new File(context.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(pictureFile);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = pictureFile.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media.example");

		// started as ActivityAdd's add menu starts it
		Intent start = new Intent(context, ActivityAddDoodle.class).putExtra("idgen", idGen);
		ActivityController<ActivityAddDoodle> controller = Robolectric.buildActivity(ActivityAddDoodle.class, start).setup();
		ActivityAddDoodle activity = controller.get();
		ViewPaint paint = (ViewPaint) ((android.view.ViewGroup) activity.findViewById(R.id.ll_add_doodle)).getChildAt(0);
		// The coordinates below need a canvas more than 250 px each way.
		assertTrue(paint.getWidth() > 250 && paint.getHeight() > 250);

		// a first stroke, cleared from the menu
		touch(paint, MotionEvent.ACTION_DOWN, 20, 260);
		// This stroke runs along y 260; after the clear, pixel 120,260 must be white in the saved
		// picture.
		touch(paint, MotionEvent.ACTION_UP, 220, 260);
		activity.findViewById(R.id.btn_add_doodle_menu).performClick();
		popup().findViewById(R.id.menu_clear).performClick();
		assertEquals(0, paint.objects.size());

		// a red stroke, 20 wide, across the lower part
		activity.findViewById(R.id.btn_add_doodle_color).performClick();
		popup().findViewById(R.id.doodle_color4).performClick();
		// The pen's seek bar is then set to 20, so the stroke at y 220 below is wide enough to
		// cover pixel 120,220, checked red.
		activity.findViewById(R.id.btn_add_doodle_pen).performClick();
		((android.widget.SeekBar) popup().findViewById(R.id.seekBarPen)).setProgress(20);
		touch(paint, MotionEvent.ACTION_DOWN, 20, 220);
		touch(paint, MotionEvent.ACTION_MOVE, 120, 220);
		touch(paint, MotionEvent.ACTION_UP, 220, 220);

		// the picture from the gallery, dragged from the top left corner to 150,40
		activity.findViewById(R.id.btn_add_doodle_pic).performClick();
		// The pick button starts a chooser that wraps a GET_CONTENT intent; the result is returned
		// for the chooser, the intent the activity started.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.example/images/1")));
		// Getting the picture puts the view in "pic" mode, so the next touches move the picture
		// instead of drawing.
		assertEquals("pic", paint.mode);
		// Down at 30,30 lands on the picture at its top-left start; ending at 180,70 shifts it by
		// 150,40, so it covers 150..209 by 40..99, which holds the blue check at 180,70 and leaves
		// 20,20 white.
		touch(paint, MotionEvent.ACTION_DOWN, 30, 30);
		touch(paint, MotionEvent.ACTION_MOVE, 100, 50);
		touch(paint, MotionEvent.ACTION_MOVE, 180, 70);
		touch(paint, MotionEvent.ACTION_UP, 180, 70);

		// saved from the menu
		activity.findViewById(R.id.btn_add_doodle_menu).performClick();
		popup().findViewById(R.id.menu_save).performClick();
		// Runs the posted main-looper work before the finish and result checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		Note note = new DBHandler(context).getNoteByGen(idGen);
		assertEquals(2, note.Contents.size());
		// Item 0 is the note's text body; the doodle is item 1, a NoteImage whose file is in the
		// private blastnote dir.
		String name = ((NoteImage) note.Contents.get(1)).ImageName;
		assertTrue(name, name.matches("foto_.+\\.jpg"));
		Bitmap saved = BitmapFactory.decodeStream(
				new FileInputStream(new File(context.getDir("blastnote", Context.MODE_PRIVATE), name)));
		// The saved picture is as wide as the canvas, so the touch coordinates match its pixels.
		assertEquals(paint.getWidth(), saved.getWidth());
		int red = context.getResources().getColor(R.color.doodle_color4);
		assertColor(red, saved.getPixel(120, 220));
		assertColor(blue, saved.getPixel(180, 70));
		assertColor(Color.WHITE, saved.getPixel(20, 20));
		assertColor(Color.WHITE, saved.getPixel(120, 260));
	}
}
