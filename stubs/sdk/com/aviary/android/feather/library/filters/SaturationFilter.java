package com.aviary.android.feather.library.filters;

/**
 * Part of the image-editing library (outside code, written here from its callers): a range filter
 * on the "saturation" action.
 */
class SaturationFilter extends NativeRangeFilter {

	SaturationFilter() {
		super( "saturation", "value" );
	}
}
