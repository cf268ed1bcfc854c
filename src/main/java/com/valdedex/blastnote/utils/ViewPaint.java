package com.valdedex.blastnote.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valdedex.blastnote.data.doodleobject.DoodleObject;
import com.valdedex.blastnote.data.doodleobject.DoodlePicture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The doodle canvas. objects holds strokes and pictures in drawing order. In mode "draw" a touch
 * draws a stroke in the current color and size; in mode "pic" it moves (one finger) or scales
 * (two fingers) the picture at index_select.
 */
public class ViewPaint extends View {
	public List<DoodleObject> objects = new ArrayList<DoodleObject>();
	public float size = 10;
	public String mode = "draw";
	public int index_select = -1;
	int color = Color.BLACK;
	Stroke stroke;
	float lastX, lastY;
	ScaleGestureDetector scaleDetector;

	/** A line drawn by one touch, with the color and size it was drawn in. */
	static class Stroke implements DoodleObject {
		Path path = new Path();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ViewPaint(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						((DoodlePicture) objects.get(index_select)).scale *= detector.getScaleFactor();
						invalidate();
						return true;
					}
				});
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSize(float size) {
		this.size = size;
	}

	/** Sets index_select to the last picture in objects, or -1 when there is none. */
	public void searchLastImage() {
		index_select = -1;
		for (int i = objects.size() - 1; i >= 0; i--) {
			if (objects.get(i) instanceof DoodlePicture) {
				index_select = i;
				return;
			}
		}
	}

	public void clearAll() {
		objects.clear();
		stroke = null;
		index_select = -1;
		invalidate();
	}

	/** Writes the canvas as foto_<id>.jpg into the app's "blastnote" dir. */
	public void save(String id) {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		try {
			FileOutputStream fos = new FileOutputStream(new File(getContext().getDir("blastnote",
					Context.MODE_PRIVATE), "foto_" + id + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		for (DoodleObject object : objects) {
			if (object instanceof DoodlePicture) {
				DoodlePicture picture = (DoodlePicture) object;
				canvas.save();
				canvas.translate(picture.x, picture.y);
				canvas.scale(picture.scale, picture.scale);
				canvas.drawBitmap(picture.bitmap, 0, 0, null);
				canvas.restore();
			} else {
				canvas.drawPath(((Stroke) object).path, ((Stroke) object).paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (mode.equals("pic")) {
			if (index_select < 0)
				return true;
			scaleDetector.onTouchEvent(event);
			DoodlePicture picture = (DoodlePicture) objects.get(index_select);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					picture.x += x - lastX;
					picture.y += y - lastY;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// go on from the finger that stays
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				x = event.getX(stay);
				y = event.getY(stay);
				break;
			}
			lastX = x;
			lastY = y;
		} else {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stroke = new Stroke();
				stroke.paint.setColor(color);
				stroke.paint.setStrokeWidth(size);
				stroke.paint.setStyle(Paint.Style.STROKE);
				stroke.paint.setStrokeCap(Paint.Cap.ROUND);
				stroke.paint.setStrokeJoin(Paint.Join.ROUND);
				stroke.path.moveTo(x, y);
				objects.add(stroke);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (stroke != null)
					stroke.path.lineTo(x, y);
				break;
			}
		}
		invalidate();
		return true;
	}
}
