/*
 * Contract for filters backed by a native action list: run on a bitmap in place, or from an input
 * into an output at a given size.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionList;

import org.json.JSONException;

public interface INativeFiler extends IFilter {
	
	void executeInPlace( Bitmap bitmap ) throws JSONException;
	
	Bitmap execute( Bitmap input, Bitmap output, int w, int h ) throws JSONException;
	
	MoaActionList getActions();
}
