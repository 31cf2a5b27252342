/*
 * Range filter over the native contrast action's value parameter; calling executeInPlace always
 * throws IllegalStateException.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import org.json.JSONException;

class ContrastFilter extends NativeRangeFilter {

	ContrastFilter() {
		super( "contrast", "value" );
	}
	
	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		throw new IllegalStateException( "NotImplemented" );
	}
}
