/*
 * Wraps a two-step native chain, rotate90 then flip, and keeps handles to each action so callers
 * can set the angle and flip axes before running it.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.library.moa.MoaAction;

public class AdjustFilter extends NativeFilter {

	MoaAction mRotateAction;
	MoaAction mFlipAction;
	
	AdjustFilter() {
		super( "rotate90", "flip" );
		
		mRotateAction = mActions.get( 0 );
		mFlipAction = mActions.get( 1 );
	}
	
	public void setRotation( int angle ) {
		mRotateAction.setValue( "angle", angle );
	}
	
	public void setFlip( boolean horiz, boolean vert ) {
		mFlipAction.setValue( "horizontal", horiz );
		mFlipAction.setValue( "vertical", vert );
	}
}
