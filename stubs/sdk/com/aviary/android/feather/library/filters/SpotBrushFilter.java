package com.aviary.android.feather.library.filters;

/**
 * Part of the image-editing library (outside code, written here from its callers): the brush tools
 * (red eye, whiten, blemish), one action each.
 */
class SpotBrushFilter extends NativeFilter {

	SpotBrushFilter( String action ) {
		super( action );
	}
}
