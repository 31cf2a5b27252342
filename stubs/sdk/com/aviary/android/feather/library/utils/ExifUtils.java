package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Part of the image-editing library (outside code, written here from its callers): reads the
 * orientation an image was taken in.
 */
public class ExifUtils {

	/** The clockwise turn, in degrees (0, 90, 180 or 270), stored in the image's EXIF data. */
	public static int getExifOrientation( Context context, Uri uri ) {
		InputStream in = null;
		try {
			ExifInterface exif;
			String path = ImageLoader.getRealFilePath( context, uri );
			if ( path != null ) {
				exif = new ExifInterface( path );
			} else {
				in = context.getContentResolver().openInputStream( uri );
				if ( in == null ) return 0;
				exif = new ExifInterface( in );
			}
			switch ( exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ) ) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch ( Exception e ) {
			return 0;
		} finally {
			IOUtils.closeSilently( in );
		}
	}
}
