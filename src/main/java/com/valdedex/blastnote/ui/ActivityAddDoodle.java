/*
 * Lets the user draw on a canvas, place gallery pictures on it and save the result as an image
 * item inside a note. onCreate picks the target note. A template launch creates and stores a fresh
 * note. Otherwise the note id and an optional neighbouring content id come from the intent extras.
 * Toolbar buttons open popups that change pen colour, pen size or canvas mode, start a gallery
 * pick, or clear and save. Every save path hands idgeneratecontent to the ViewPaint, inserts a
 * matching NoteImage into the note's content list at the requested position and writes the note
 * back through DBHandler, returning RESULT_OK with the original extras when not in template mode.
 */
package com.valdedex.blastnote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.PopupWindowCompat;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.doodleobject.DoodlePicture;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.system.Reminder;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.ViewPaint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The package-private fields below are filled in onCreate and then read and changed by the
 * anonymous listeners it registers, so they carry the screen's state between clicks.
 */
public class ActivityAddDoodle extends SherlockActivity {
	// 1. Deklarasi
	String idGen, idcontent, idgeneratecontent;
	/**
	 * Drawing surface attached to ll_add_doodle; colour, pen size, mode, placed objects, clearing
	 * and saving all go through this one instance.
	 */
	ViewPaint viewPaint;
	DBHandler db;
	Bundle extras;
	ImageView btn_add_doodle_color, btn_add_doodle_pen, btn_add_doodle_pic,
			btn_add_doodle_mode, btn_add_doodle_menu;
	Activity activity;
	/**
	 * Note that receives the image; the whole object, with its Contents list, is passed to
	 * updateNote on save.
	 */
	Note note;
	NoteImage noteImage;
	/**
	 * List the new NoteImage is inserted into; in the edit path it is the note's own Contents list
	 * object unless that was null.
	 */
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();
	/**
	 * template marks a note created by this screen; add_above and add_bellow choose an insert
	 * position relative to idcontent, and when both are false the image is appended at the end.
	 */
	boolean template = false, add_above = false, add_bellow = false;
	/**
	 * Position of idcontent in contenthasil, set only for above/below inserts; with neither flag
	 * it stays 0 and the save code appends instead.
	 */
	int index_content = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// jika sdk < 14 = tidak mendukung actionbar
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().hide(); // maka pakai sherlock
		else
			getActionBar().hide(); // tapi kalo di atas gantian pakai actionbar

		// The same handler serves both loading here and every later updateNote call.
		db = new DBHandler(ActivityAddDoodle.this);
		activity = ActivityAddDoodle.this;

		// 3. Deklarasi extras untuk menerima data
		extras = getIntent().getExtras();
		// 4. Pengecekan jika extras tidak kosong
		if (extras != null) {
			// 5. Pengechekan jika extras bernilai template (true)
			if (extras.getBoolean("template", false) == true) {
				// maka template bernilai true
				template = true;
				// counting id
				idGen = DBHandler.generateID();
				// The new note and contenthasil share this one list, so a later insert lands
				// directly in the note's contents.
				contenthasil = new ArrayList<ANoteContent>();

				// The note starts with the generated id, the current date from DBHandler and the
				// empty list created above.
				note = new Note(idGen, "无标题", db.getNowDate(), 0, contenthasil,
						"0001-01-01T00:00:00", new Reminder("0001-01-01T00:00:00", 0));

				// Stored at once, so saving later goes through updateNote on an existing note, the
				// same as in the edit path.
				db.addNote(idGen, note);
			} // akhir if template

			// Jika Template bernilai false maka
			else {
				// idgen berisi id generate dari notes
				idGen = extras.getString("idgen");

				// Bundle.getBoolean yields false for a missing key, so a launch without these
				// extras appends the image at the end.
				try {
					add_above = extras.getBoolean("add_above");
				} catch (Exception e) {

				}
				try {
					add_bellow = extras.getBoolean("add_bellow");
				} catch (Exception e) {
				}

				// A note that cannot be loaded is treated like unknown content: a message, then
				// close.
				try {
					// mencari nilai generate berdasarkan idGen
					note = db.getNoteByGen(idGen);
					// No copy is made: adding to contenthasil changes note.Contents directly.
					contenthasil = note.Contents;

					// jika content hasil bernilai null, maka memandatkan array
					// objectnya
					if (contenthasil == null) {
						// A null list is replaced so the add calls at save time cannot hit null;
						// this new list is linked to the note only by the assignment before
						// updateNote.
						contenthasil = new ArrayList<ANoteContent>();
					}
					// 1. Mengambil id content
					idcontent = extras.getString("idcontent");
					// Both insert modes look up the same index; the offset is applied at save
					// time, where "below" uses index_content + 1. Example: idcontent at 2 gives
					// insert position 2 for above and 3 for below.
					if (add_above) {
						index_content = Util.cariIndexContent(contenthasil,
								idcontent);
					} else if (add_bellow) {
						index_content = Util.cariIndexContent(contenthasil,
								idcontent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.content_not_valid,
							Toast.LENGTH_LONG).show();
					// finish() does not end onCreate, so the layout and listeners below are still
					// built before the activity closes.
					finish();
				}
			}
		} else {
			Toast.makeText(activity, R.string.content_not_valid,
					Toast.LENGTH_LONG).show();
			// Without extras there is no note id, so the screen shows the error and closes; as
			// above, the rest of onCreate still runs.
			finish();
		}

		// 8. Untuk buat id dari content, SDcard
		idgeneratecontent = DBHandler.generateIDContent();
		// One content id per screen visit: viewPaint.save receives it and the NoteImage name
		// "foto_" + id + ".jpg" is built from it, so both refer to the same image.
		viewPaint = new ViewPaint(this);
		// Mengaktifkan drawing cache
		viewPaint.setDrawingCacheEnabled(true);
		// kualitas drawing cache tinggi
		viewPaint.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		// 6. memanggil form
		setContentView(R.layout.form_add_doodle);
		// 6. LinearLayout berisi id yang ada didalam view add
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_add_doodle);
		// 7. viewpaint dimasukkan ke dalam linearlayout
		linearLayout.addView(viewPaint);

		// Each popup is shown at y = ukuranaction, which is 80dp in pixels; at density 2.0 that is
		// 160px.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// posisi y popup
		final int ukuranaction = (int) dipToPixels(
				ActivityAddDoodle.this, 80);
		int lebarlayar = display.getWidth();
		int tinggilayar = display.getHeight();

		// The colour button's background is repainted with each chosen swatch, so it keeps showing
		// the current pen colour.
		btn_add_doodle_color = (ImageView) findViewById(R.id.btn_add_doodle_color);
		btn_add_doodle_color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1. deklarasi popup
				// 2. memanggil layout dengan get layout infaler
				final View popUpView = getLayoutInflater().inflate(
						R.layout.doodle_popup_color, null);
				// membuat popup
				final PopupWindowCompat mpopup = new PopupWindowCompat(popUpView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// The fourth constructor argument makes the popup focusable; with outside touch
				// enabled, a tap outside closes it.
				mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
				mpopup.setOutsideTouchable(true);

				ColorDrawable colorDrawable = new ColorDrawable(getResources()
								.getColor(R.color.doodle_picture_picker));
				// The colour popup uses a flat colour background, while the other popups use
				// shape_bg_popup.
				mpopup.setBackgroundDrawable(colorDrawable);
				
				// Horizontal offset 55dp; with NO_GRAVITY, x and y are offsets from the top-left
				// of the window.
				int l = (int) dipToPixels(ActivityAddDoodle.this,
						55);
				
				mpopup.showAtLocation(popUpView,
					Gravity.NO_GRAVITY, l,ukuranaction );

				// membuat keluar pop menu
				LinearLayout linearLayout = (LinearLayout) popUpView
						.findViewById(R.id.doodle_popup_color_out);
				// Tapping the popup's outer layout closes it without changing the colour.
				linearLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tutup Popup
						mpopup.dismiss();
					}
				});

				// jika memilih banyak warna
				ImageView doodle_color1 = (ImageView) popUpView
						.findViewById(R.id.doodle_color1);
				// Each of the 24 swatches follows the same three steps: set the ViewPaint colour
				// from its doodle_colorN resource, close the popup, then tint the colour button
				// with that same resource.
				doodle_color1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color1));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color1));
					}
				});
				ImageView doodle_color2 = (ImageView) popUpView
						.findViewById(R.id.doodle_color2);
				doodle_color2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color2));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color2));
					}
				});
				ImageView doodle_color3 = (ImageView) popUpView
						.findViewById(R.id.doodle_color3);
				doodle_color3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color3));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color3));
					}
				});
				ImageView doodle_color4 = (ImageView) popUpView
						.findViewById(R.id.doodle_color4);
				doodle_color4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color4));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color4));
					}
				});
				ImageView doodle_color5 = (ImageView) popUpView
						.findViewById(R.id.doodle_color5);
				doodle_color5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color5));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color5));
					}
				});
				ImageView doodle_color6 = (ImageView) popUpView
						.findViewById(R.id.doodle_color6);
				doodle_color6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color6));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color6));
					}
				});
				ImageView doodle_color7 = (ImageView) popUpView
						.findViewById(R.id.doodle_color7);
				doodle_color7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color7));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color7));
					}
				});
				ImageView doodle_color8 = (ImageView) popUpView
						.findViewById(R.id.doodle_color8);
				doodle_color8.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color8));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color8));
					}
				});
				ImageView doodle_color9 = (ImageView) popUpView
						.findViewById(R.id.doodle_color9);
				doodle_color9.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color9));
						mpopup.dismiss();
						btn_add_doodle_color
								.setBackgroundColor(getResources().getColor(
										R.color.doodle_color9));
					}
				});
				ImageView doodle_color10 = (ImageView) popUpView
						.findViewById(R.id.doodle_color10);
				doodle_color10.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color10));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color10));
					}
				});
				ImageView doodle_color11 = (ImageView) popUpView
						.findViewById(R.id.doodle_color11);
				doodle_color11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color11));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color11));
					}
				});
				ImageView doodle_color12 = (ImageView) popUpView
						.findViewById(R.id.doodle_color12);
				doodle_color12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color12));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color12));
					}
				});
				ImageView doodle_color13 = (ImageView) popUpView
						.findViewById(R.id.doodle_color13);
				doodle_color13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color13));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color13));
					}
				});
				ImageView doodle_color14 = (ImageView) popUpView
						.findViewById(R.id.doodle_color14);
				doodle_color14.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color14));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color14));
					}
				});
				ImageView doodle_color15 = (ImageView) popUpView
						.findViewById(R.id.doodle_color15);
				doodle_color15.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color15));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color15));
					}
				});
				ImageView doodle_color16 = (ImageView) popUpView
						.findViewById(R.id.doodle_color16);
				doodle_color16.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color16));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color16));
					}
				});
				ImageView doodle_color17 = (ImageView) popUpView
						.findViewById(R.id.doodle_color17);
				doodle_color17.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color17));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color17));
					}
				});
				ImageView doodle_color18 = (ImageView) popUpView
						.findViewById(R.id.doodle_color18);
				doodle_color18.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color18));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color18));
					}
				});
				ImageView doodle_color19 = (ImageView) popUpView
						.findViewById(R.id.doodle_color19);
				doodle_color19.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color19));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color19));
					}
				});
				ImageView doodle_color20 = (ImageView) popUpView
						.findViewById(R.id.doodle_color20);
				doodle_color20.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color20));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color20));
					}
				});
				ImageView doodle_color21 = (ImageView) popUpView
						.findViewById(R.id.doodle_color21);
				doodle_color21.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color21));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color21));
					}
				});
				ImageView doodle_color22 = (ImageView) popUpView
						.findViewById(R.id.doodle_color22);
				doodle_color22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color22));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color22));
					}
				});
				ImageView doodle_color23 = (ImageView) popUpView
						.findViewById(R.id.doodle_color23);
				doodle_color23.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color23));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color23));
					}
				});
				ImageView doodle_color24 = (ImageView) popUpView
						.findViewById(R.id.doodle_color24);
				doodle_color24.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.setColor(getResources().getColor(
								R.color.doodle_color24));
						mpopup.dismiss();
						btn_add_doodle_color.setBackgroundColor(getResources()
								.getColor(R.color.doodle_color24));
					}
				});
			}
		});

		// The pen-size popup shares its setup with the colour popup but sits at x = 110dp and uses
		// the drawable background.
		btn_add_doodle_pen = (ImageView) findViewById(R.id.btn_add_doodle_pen);
		// pengaturan pop up
		btn_add_doodle_pen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final View popUpView = getLayoutInflater().inflate(
						R.layout.doodle_popup_pen, null);
				// membuat popup
				final PopupWindowCompat mpopup = new PopupWindowCompat(popUpView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
				mpopup.setOutsideTouchable(true);

				Drawable drawable = getResources().getDrawable(
						R.drawable.shape_bg_popup);
				mpopup.setBackgroundDrawable(drawable);
				
				int l = (int) dipToPixels(ActivityAddDoodle.this,
						110);
				
				mpopup.showAtLocation(popUpView,Gravity.NO_GRAVITY, l,ukuranaction );

				
				LinearLayout linearLayout = (LinearLayout) popUpView
						.findViewById(R.id.doodle_popup_pen_out);
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tutup popup
						mpopup.dismiss();
					}
				});

				// The bar runs from 0 to 50. The current float size is truncated for display, so a
				// size of 12.7 shows as 12.
				SeekBar sekBar = (SeekBar) popUpView.findViewById(R.id.seekBarPen);
				sekBar.setMax(50);
				sekBar.setProgress((int) viewPaint.size);
				// The listener is attached after setProgress, so the initial sync does not call
				// setSize.
				sekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The popup closes as soon as the finger lifts, so one drag makes one
						// adjustment.
						mpopup.dismiss();
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Each intermediate value is applied live while dragging, including 0 at
						// the left end.
						viewPaint.setSize((float)progress);
					}
				});
			}
		});

		btn_add_doodle_pic = (ImageView) findViewById(R.id.btn_add_doodle_pic);
		btn_add_doodle_pic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Start dan memilih dalam folder/library
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 2 must match the case in onActivityResult, where the picked picture
				// is placed on the canvas.
				startActivityForResult(
						Intent.createChooser(intent,
								getString(R.string.choose_galery_option)), 2);
			}
		});

		btn_add_doodle_mode = (ImageView) findViewById(R.id.btn_add_doodle_mode);
		// pengaturan pop up
		btn_add_doodle_mode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final View popUpView = getLayoutInflater().inflate(
						R.layout.doodle_popup_mode, null);
				// membuat popup
				final PopupWindowCompat mpopup = new PopupWindowCompat(popUpView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
				mpopup.setOutsideTouchable(true);

				Drawable drawable = getResources().getDrawable(
						R.drawable.shape_bg_popup);
				mpopup.setBackgroundDrawable(drawable);
				
				// The mode popup sits near the left edge, at 5dp.
				int l = (int) dipToPixels(ActivityAddDoodle.this,
						5);
				
				mpopup.showAtLocation(popUpView,Gravity.NO_GRAVITY, l,ukuranaction );

				
				LinearLayout linearLayout = (LinearLayout) popUpView
						.findViewById(R.id.doodle_popup_mode_out);
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tutup popup
						mpopup.dismiss();
					}
				});

				ImageView mode_doodle = (ImageView) popUpView
						.findViewById(R.id.mode_doodle);
				mode_doodle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches back to freehand drawing and shows the colour and pen buttons
						// again.
						modeDraw();
						mpopup.dismiss();
					}
				});

				ImageView mode_drag = (ImageView) popUpView
						.findViewById(R.id.mode_drag);
				mode_drag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// mencari sisa gambar terakhir
						viewPaint.searchLastImage();
						if (viewPaint.index_select >= 0) {
							modePic();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.add_image_doodle, Toast.LENGTH_LONG)
									.show();
						}
						mpopup.dismiss();
					}
				});

				ImageView mode_erase = (ImageView) popUpView
						.findViewById(R.id.mode_erase);
				// hapus belum di support
			}
		});

		// The menu popup is placed from the right side: posisimenu gives its x in dp, which is
		// converted back to pixels.
		btn_add_doodle_menu = (ImageView) findViewById(R.id.btn_add_doodle_menu);
		btn_add_doodle_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final View popUpView = getLayoutInflater().inflate(
						R.layout.doodle_popup_menu, null);
				// membuat popup
				final PopupWindowCompat mpopup = new PopupWindowCompat(popUpView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
				mpopup.setOutsideTouchable(true);

				Drawable drawable = getResources().getDrawable(
						R.drawable.shape_bg_popup);
				mpopup.setBackgroundDrawable(drawable);
				
				mpopup.showAtLocation(popUpView,Gravity.NO_GRAVITY, (int)dipToPixels(ActivityAddDoodle.this,posisimenu() ),ukuranaction );

				
				// membuat keluar pop menu
				LinearLayout linearLayout = (LinearLayout) popUpView
						.findViewById(R.id.doodle_popup_menu_out);
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tutup popup
						mpopup.dismiss();
					}
				});

				ImageView btn_clear = (ImageView) popUpView
						.findViewById(R.id.menu_clear);
				btn_clear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// clearAll empties the canvas, but the note is untouched until a save.
						viewPaint.clearAll();
						mpopup.dismiss();
					}
				});
				TextView text_clear = (TextView) popUpView
						.findViewById(R.id.menu_clear_text);
				text_clear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.clearAll();
						mpopup.dismiss();
					}
				});

				ImageView btn_save = (ImageView) popUpView
						.findViewById(R.id.menu_save);
				btn_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The drawing is saved first under idgeneratecontent; the list change and
						// database write follow.
						viewPaint.save(idgeneratecontent);

						// Copy of the list before the insert; it is put back into contenthasil if
						// the database update throws.
						List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
						if (add_above) {
							// Inserting at index_content puts the image before idcontent and
							// shifts that item and all later ones up by one; List.add(int, E)
							// accepts only 0 ≤ index ≤ size.
							contenthasil.add(
									index_content,
									new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent
													+ ".jpg"));
						} else if (add_bellow) {
							// index_content + 1 places the image right after idcontent; if
							// idcontent is last, this equals size and the image goes at the end.
							contenthasil.add(
									index_content + 1,
									new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent
													+ ".jpg"));
						} else {
							// With no position requested, the image becomes the last content item.
							contenthasil
									.add(new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent + ".jpg"));
						}

						// Assigned back because contenthasil may be a new list rather than the
						// note's own one. If the update fails the list is put back and the screen
						// stays open.
						note.Contents = contenthasil;
						try {
							db.updateNote(idGen, note);
						} catch (Exception e) {
							e.printStackTrace();
							// The popup stays open after a failure, so the user can try saving
							// again.
							contenthasil = sebelum;
							Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
							return;
						}

						// A template launch returns no result. An edit returns RESULT_OK with the
						// extras it received, so the caller gets back the note id and content id
						// it sent.
						if (!template) {
							Intent i = new Intent();
							i.putExtras(extras);
							setResult(RESULT_OK, i);
						}

						mpopup.dismiss();
						// The activity closes only after a successful update.
						finish();
					}
				});
				TextView text_save = (TextView) popUpView
						.findViewById(R.id.menu_save_text);
				// The "save" label runs the same steps as the save icon, so a tap on either the
				// text or the icon saves identically.
				text_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPaint.save(idgeneratecontent);

						// Same copy-before-insert as the save icon.
						List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
						if (add_above) {
							contenthasil.add(
									index_content,
									new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent
													+ ".jpg"));
						} else if (add_bellow) {
							contenthasil.add(
									index_content + 1,
									new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent
													+ ".jpg"));
						} else {
							contenthasil
									.add(new NoteImage(DBHandler.generateID(),
											"foto_" + idgeneratecontent + ".jpg"));
						}

						// Same assignment and failure handling as the save icon's handler.
						note.Contents = contenthasil;
						try {
							db.updateNote(idGen, note);
						} catch (Exception e) {
							e.printStackTrace();
							contenthasil = sebelum;
							Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
							return;
						}

						if (!template) {
							Intent i = new Intent();
							i.putExtras(extras);
							setResult(RESULT_OK, i);
						}
						mpopup.dismiss();
						finish();
					}
				});
			}
		});
	}

	/**
	 * TypedValue multiplies the dp value by the display density: 80dp at density 1.5 gives 120px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	/**
	 * Inverse of dipToPixels: 720px at density 2.0 gives 360dp.
	 */
	public static float pixelToDip(Context context,float pixel) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return pixel / metrics.density;
	}
	
	/**
	 * Width of the default display in pixels, read again on each call.
	 */
	public  float widthlayar() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	/**
	 * Screen width in dp minus 125, so the menu popup's left edge sits 125dp from the right.
	 * Example: 720px at density 2.0 gives 360dp, minus 125 is 235dp, which dipToPixels turns into
	 * 470px.
	 */
	public int posisimenu(){
		int dippenuh = (int) pixelToDip(getApplicationContext(), widthlayar());
		return dippenuh - 125;
	}
	
	// perubahan mode untuk ganti icon di action bar
	public void modeDraw() {
		// menggantikan btn_add_doodle_mode dengan icon_edit
		btn_add_doodle_mode.setImageResource(R.drawable.ic_action_edit);
		// mengganti viewpaint drawing menjadi draw
		viewPaint.mode = "draw";
		// jika memilih mode gambar menjadi visible
		btn_add_doodle_color.setVisibility(View.VISIBLE);
		// Drawing mode: edit icon, mode string "draw", and the colour and pen buttons visible.
		btn_add_doodle_pen.setVisibility(View.VISIBLE);
	}

	public void modePic() {
		// mengganti icon maniput gambar
		btn_add_doodle_mode.setImageResource(R.drawable.ic_action_hand);
		// masuky mode untuk mengatur gambar miisal memperbesar, memperkecil
		viewPaint.mode = "pic";
		// mode untuk menghilangkan button tersebut
		btn_add_doodle_color.setVisibility(View.GONE);
		// Picture mode: hand icon, mode string "pic", and the colour and pen buttons hidden until
		// modeDraw shows them again.
		btn_add_doodle_pen.setVisibility(View.GONE);
	}

	// ini untuk menerima intent atau parameter atau Uri
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2, the gallery pick, is handled; other codes go straight to the
		// superclass.
		switch (requestCode) {

		case 2:
			if (resultCode == RESULT_OK) {
				// The picked Uri is kept in UrlGambar; a cancelled pick never reaches here,
				// because resultCode is checked first.
				UrlGambar = data.getData();
				// The path is resolved through ActivityAdd twice, once for the null check and once
				// to build the File; a null path skips the picture with no message.
				if (ActivityAdd.getRealPathFromURI(this, UrlGambar) != null) {
					File f = new File(ActivityAdd.getRealPathFromURI(this, UrlGambar));
					// decodeFileSmall returns null when no bitmap can be made, and that case shows
					// failed_get_picture.
					Bitmap foto = ActivityAdd.decodeFileSmall(f);
					if (foto != null) {
						// The picture is added as a new canvas object. postInvalidate asks for a
						// redraw, searchLastImage selects the picture, and picture mode is entered
						// so it can be moved at once.
						viewPaint.objects.add(new DoodlePicture(foto));
						viewPaint.postInvalidate();
						viewPaint.searchLastImage();
						modePic();
					} else {
						Toast.makeText(this, R.string.failed_get_picture,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		// Called for every request code, after the gallery case.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uri of the most recent gallery pick; set only in onActivityResult.
	 */
	Uri UrlGambar;

	@Override
	public void onBackPressed() {
		// A non-empty object list prompts the user to save; otherwise the screen closes without a
		// prompt. In template mode the note stored by onCreate remains in the database whether or
		// not anything is saved.
		if (viewPaint.objects.size() > 0) {
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.save_doodle)
					.setMessage(R.string.confirmation)
					.setPositiveButton(R.string.yes_small,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Confirming runs the same save sequence as the menu: save the
									// drawing, insert the NoteImage at the chosen position, then
									// update the note.
									viewPaint.save(idgeneratecontent);

									// Snapshot restored into contenthasil if updateNote throws;
									// the dialog has closed by then, so the user stays on the
									// canvas.
									List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
									if (add_above) {
										contenthasil
												.add(index_content,
														new NoteImage(
																DBHandler
																		.generateID(),
																"foto_"
																		+ idgeneratecontent
																		+ ".jpg"));
									} else if (add_bellow) {
										contenthasil
												.add(index_content + 1,
														new NoteImage(
																DBHandler
																		.generateID(),
																"foto_"
																		+ idgeneratecontent
																		+ ".jpg"));
									} else {
										contenthasil
												.add(new NoteImage(
														DBHandler.generateID(),
														"foto_"
																+ idgeneratecontent
																+ ".jpg"));
									}

									// Same reassignment as in the menu save handlers.
									note.Contents = contenthasil;
									try {
										db.updateNote(idGen, note);
									} catch (Exception e) {
										e.printStackTrace();
										contenthasil = sebelum;
										Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
										return;
									}

									// Same result rule as the menu: only non-template launches
									// report RESULT_OK with the original extras.
									if (!template) {
										Intent i = new Intent();
										i.putExtras(extras);
										setResult(RESULT_OK, i);
									}

									finish();
								}
							})
					.setNegativeButton(R.string.no_small,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining leaves without saving the drawing and without
									// setting a result.
									finish();
								}
							}).show();
		} else {
			// Nothing on the canvas: close at once.
			finish();
		}

	}
}
