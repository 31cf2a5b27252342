package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

/**
 * Stand-in for the image-editing library's bridge to its native engine (a native library that
 * cannot be had here): prepares a run of the stand-in engine, {@link MoaResult}.
 */
public class NativeFilterProxy {

	/** A run in place: the result goes back into bitmap. */
	public static MoaResult prepareActions( MoaActionList actions, Bitmap bitmap ) {
		return new MoaResult( actions, bitmap, bitmap, -1, -1 );
	}

	/** output may be null: a bitmap of width x height is made (-1: the size the actions give). */
	public static MoaResult prepareActions( MoaActionList actions, Bitmap input, Bitmap output, int width, int height ) {
		return new MoaResult( actions, input, output, width, height );
	}
}
