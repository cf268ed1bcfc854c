package com.valdedex.blastnote.utils;

import android.content.Context;

/**
 * Knows the app's private "blastnote" directory, where the pictures, audio and video files of the
 * notes are kept.
 */
public class ImageLoaderMe {
	Context context;

	public ImageLoaderMe(Context context) {
		this.context = context;
	}

	public String getPath() {
		return context.getDir("blastnote", Context.MODE_PRIVATE).getPath();
	}
}
