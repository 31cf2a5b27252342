/*
 * Encodes a Bitmap as an in-memory PNG byte array, and can recycle the bitmap once it has been
 * encoded.
 */
package com.welmemex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils
{
  public static byte[] toPngBytes(Bitmap bitmap, boolean recycle)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    // Recycling runs only after compress has read the pixels. A caller passing true must not use
    // the bitmap again.
    if (recycle) {
      bitmap.recycle();
    }
    byte[] bytes = stream.toByteArray();
    try {
		stream.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
    return bytes;
  }
}
