package com.aviary.android.feather.library.utils;

/**
 * Part of the image-editing library (outside code, written here from its callers): string helpers.
 */
public class StringUtils {

	/** Puts fill before value until it is length characters long. */
	public static String padLeft( String value, char fill, int length ) {
		StringBuilder sb = new StringBuilder();
		for ( int i = value.length(); i < length; i++ ) {
			sb.append( fill );
		}
		return sb.append( value ).toString();
	}
}
