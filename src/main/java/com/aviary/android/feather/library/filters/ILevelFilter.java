/*
 * Maps a position within a total to an amount, then maps that amount to a color-matrix filter.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.ColorMatrixColorFilter;

public interface ILevelFilter extends IFilter {
	float getAmount( int position, int total );
	ColorMatrixColorFilter apply( float amount );
}
