package com.valdedex.blastnote.data.doodleobject;

import android.graphics.Bitmap;

/**
 * A picture on the doodle canvas: drawn with its top left corner at x, y and scaled by scale.
 */
public class DoodlePicture implements DoodleObject {
	public Bitmap bitmap;
	public float x = 0, y = 0, scale = 1;

	public DoodlePicture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
