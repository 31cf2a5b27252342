package com.aviary.android.feather.library.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the image-editing library (outside code, written here from its callers): stream helpers.
 */
public class IOUtils {

	public static void copyFile( InputStream in, OutputStream out ) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ( ( n = in.read( buffer ) ) != -1 ) {
			out.write( buffer, 0, n );
		}
	}

	/** Closes c, if any, and swallows whatever closing throws. */
	public static void closeSilently( Closeable c ) {
		if ( c == null ) return;
		try {
			c.close();
		} catch ( Exception e ) {}
	}
}
