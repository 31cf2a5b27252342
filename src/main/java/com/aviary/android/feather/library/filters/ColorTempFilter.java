/*
 * Range filter bound to the native colortemp action's value parameter.
 */
package com.aviary.android.feather.library.filters;

public class ColorTempFilter extends NativeRangeFilter {

	ColorTempFilter() {
		super( "colortemp", "value" );
	}
}
