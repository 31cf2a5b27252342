package com.aviary.android.feather.library.filters;

/**
 * Part of the image-editing library (outside code, written here from its callers): a range filter
 * on the "sharpen" action.
 */
class SharpnessFilter extends NativeRangeFilter {

	SharpnessFilter() {
		super( "sharpen", "value" );
	}
}
