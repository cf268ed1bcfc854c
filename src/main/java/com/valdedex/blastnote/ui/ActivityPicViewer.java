/*
 * Full-screen black viewer that decodes one stored picture and fits it to the screen.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture named by the "idpic" extra, a file in the app's "blastnote" dir.
 */
public class ActivityPicViewer extends Activity {
	ImageView img_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_pic = new ImageView(this);
		img_pic.setBackgroundColor(Color.BLACK);
		img_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(img_pic);

		// Needs the "idpic" extra. It is a file name inside the app's private "blastnote" dir.
		String idpic = getIntent().getExtras().getString("idpic");
		File f = new File(getDir("blastnote", Context.MODE_PRIVATE), idpic);
		// decodeFile returns null for a missing or unreadable file, which leaves only the black
		// background.
		img_pic.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
	}
}
