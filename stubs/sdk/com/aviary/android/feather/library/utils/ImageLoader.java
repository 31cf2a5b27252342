package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.net.URL;

/**
 * Part of the image-editing library (outside code, written here from its callers): image file and
 * download helpers.
 */
public class ImageLoader {

	/**
	 * The file path behind uri: the path of a file uri, the media store's data column of a content
	 * uri; null when there is none.
	 */
	public static String getRealFilePath( Context context, Uri uri ) {
		if ( ContentResolver.SCHEME_FILE.equals( uri.getScheme() ) ) {
			return uri.getPath();
		}
		if ( ContentResolver.SCHEME_CONTENT.equals( uri.getScheme() ) ) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
				if ( cursor != null && cursor.moveToFirst() ) {
					int idx = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( idx >= 0 ) return cursor.getString( idx );
				}
			} catch ( Exception e ) {
			} finally {
				if ( cursor != null ) cursor.close();
			}
		}
		return null;
	}

	/** Downloads the image at url, on the calling thread; null for no url or a failed download. */
	public static Drawable downloadFromUrl( String url ) {
		if ( url == null ) return null;
		InputStream in = null;
		try {
			in = new URL( url ).openStream();
			return Drawable.createFromStream( in, url );
		} catch ( Exception e ) {
			return null;
		} finally {
			IOUtils.closeSilently( in );
		}
	}
}
