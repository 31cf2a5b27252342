/*
 * Runs a list of native actions on bitmaps, either in place or into a separate output. Each run
 * stores its prepared result in mResult and clears it afterwards, so stop can only take effect
 * while a run is in progress.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

import org.json.JSONException;

public class NativeFilter implements INativeFiler {
	protected MoaActionList mActions;
	protected MoaResult mResult;
	
	/**
	 * Builds a one-action list; the varargs constructor builds one action per name in order, and
	 * subclasses index into that order.
	 */
	NativeFilter( String name ) {
		mActions = MoaActionFactory.actionList();
		mActions.add( MoaActionFactory.action( name ) );
	}
	
	public NativeFilter( String ... names ) {
		mActions = MoaActionFactory.actionList( names );
	}
	
	@Override
	public MoaActionList getActions() {
		return mActions;
	}
	
	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		mResult = NativeFilterProxy.prepareActions( mActions, bitmap );
		mResult.execute();
		mResult = null;
	}
	
	@Override
	public Bitmap execute( Bitmap input, Bitmap output, int w, int h ) throws JSONException {
		mResult = NativeFilterProxy.prepareActions( mActions, input, output, w, h );
		mResult.execute();
		Bitmap out = mResult.outputBitmap;
		mResult = null;
		return out;
	}
	
	/**
	 * Clears the active flag on the running result and reports whether a run was in progress.
	 */
	public boolean stop() {
		boolean result = false;
		if( mResult != null ) {
			mResult.active = 0;
			result = true;
		}
		return result;
	}
}
