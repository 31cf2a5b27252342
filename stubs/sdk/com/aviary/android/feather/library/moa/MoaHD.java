package com.aviary.android.feather.library.moa;

/**
 * Stand-in for the image-editing library's native hi-res pipeline (a native library that cannot be
 * had here): only the size limit it reports is given.
 */
public class MoaHD {

	/**
	 * Longest side, in pixels, of an image the hi-res pipeline works on: one ARGB image may take an
	 * eighth of the heap, kept between 1024 and 3072.
	 */
	public static int getImageMaxSize() {
		long bytes = Runtime.getRuntime().maxMemory() / 8;
		int side = (int) Math.sqrt( bytes / 4 );
		return Math.max( 1024, Math.min( 3072, side ) );
	}
}
