/*
 * Range filter over the native brightness action's value parameter; in-place execution throws
 * IllegalStateException.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import org.json.JSONException;

class BrightnessFilter extends NativeRangeFilter {

	BrightnessFilter() {
		super( "brightness", "value" );
	}
	
	
	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		throw new IllegalStateException( "NotImplemented" );
	}
}
