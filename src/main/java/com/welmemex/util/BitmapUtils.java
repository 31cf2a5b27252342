/*
 * Makes decorated copies of bitmaps, each drawn with a Canvas onto a new ARGB_8888 bitmap, and
 * turns drawables gray in place. ImageLoader2 picks one of these by its displayType.
 */
package com.welmemex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class BitmapUtils {
	/**
	 * 圆角化
	 */
	public static Bitmap roundCorners(Bitmap bitmap){
		Bitmap output =null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
		}
		Canvas canvas = new Canvas(output);
		int saveFlags = Canvas.MATRIX_SAVE_FLAG;
		canvas.save(saveFlags);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Draws an opaque rounded rectangle with 8-pixel corner radii as the mask the bitmap is
		// then clipped to.
		canvas.drawRoundRect(rectF, 8, 8, paint);
		// SRC_IN keeps source pixels only where the mask already has alpha, so the corners outside
		// the arcs stay transparent; the mask must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}
	
	/**
	 * 白色边框
	 */
	public static Bitmap addWhiteBorder(Bitmap bitmap){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Bitmap output =null;
		try {
			// Adds 4 pixels on each side: a 100 by 60 bitmap gives a 108 by 68 output.
			output = Bitmap.createBitmap(bitmap.getWidth()
					+ 2 * 4, bitmap.getHeight() + 2 * 4,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
		}
		Canvas canvas = new Canvas(output);
		Rect rect2 = new Rect(0, 0, bitmap.getWidth()
				+ 2 * 4, bitmap.getHeight() + 2 * 4);
		canvas.drawRect(new RectF(rect2), paint);
		// Drawn at (4, 4) over the white fill, so a 4-pixel frame stays visible on every side.
		canvas.drawBitmap(bitmap, 4, 4, null);
		return output;
		
	}
	
	/**
	 * 默认画笔颜色的边框
	 */
	public static Bitmap addDefaultBorder(Bitmap bitmap){
		Paint paint = new Paint();
		Bitmap output=null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth()
					+ 2 * 4, bitmap.getHeight() + 2 * 4,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
		}
		
		Canvas canvas = new Canvas(output);
		Rect rect3 = new Rect(0, 0, bitmap.getWidth()
				+ 2 *4, bitmap.getHeight() + 2 * 4);
		// A new Paint is opaque black by default, so this frame is black.
		canvas.drawRect(new RectF(rect3), paint);
		canvas.drawBitmap(bitmap, 4, 4, null);
		return output;
		
	}
	
	/**
	 * 默认画笔颜色的边框
	 */
	public static Bitmap addPaddedBorder(Bitmap bitmap){
		Paint paint = new Paint();
		Bitmap output=null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth()
					+ 2 * 4, bitmap.getHeight() + 2 * 4,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
		}
		
		Canvas canvas = new Canvas(output);
		Rect rect4 = new Rect(0, 0, bitmap.getWidth()
				+ 2 * 4, bitmap.getHeight() + 2 * 4);
		// Draws exactly as addDefaultBorder does.
		canvas.drawRect(new RectF(rect4), paint);
		canvas.drawBitmap(bitmap, 4, 4, null);
		return output;
		
	}
	public static Drawable toGrayscale(Drawable drawable) {
		// mutate keeps the filter from spreading to other drawables that share this one's state.
		drawable.mutate();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each color to its gray value.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		drawable.setColorFilter(f);
		return drawable;
	}
}
