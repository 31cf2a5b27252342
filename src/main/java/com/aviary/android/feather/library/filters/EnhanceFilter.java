/*
 * Runs one of four native enhancement actions chosen by setType; the action list is rebuilt from
 * the type on each getActions call. setType must be called before execute, since switching on a
 * null type throws.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaResult;

import org.json.JSONException;

public class EnhanceFilter implements INativeFiler {

	public enum Types {
		AUTOENHANCE,
		BACKLIGHT,
		NIGHTENHANCE,
		LABCORRECT
	}

	private Types mType;

	EnhanceFilter() {
	}

	public void setType( Types type ) {
		mType = type;
	}

	/**
	 * Maps the enum to its native action name; the initial labcorrect applies only if no case
	 * matches.
	 */
	public String getTypeRaw( Types type ) {

		String raw = "labcorrect";

		switch ( type ) {
			case AUTOENHANCE:
				raw = "autoenhance";
				break;

			case BACKLIGHT:
				raw = "backlightenhance";
				break;

			case NIGHTENHANCE:
				raw = "nightenhance";
				break;

			case LABCORRECT:
				raw = "labcorrect";
				break;
		}

		return raw;
	}

	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		throw new IllegalStateException( "NotImplemented" );
	}

	private MoaResult	mResult;

	@Override
	public Bitmap execute( Bitmap input, Bitmap output, int w, int h ) throws JSONException {
		// Sizes of -1 are passed instead of w and h, so the requested dimensions are not used
		// here; mResult is held during execute so stop can clear its active flag while the run is
		// in progress.
		mResult = NativeFilterProxy.prepareActions( getActions(), input, output, -1, -1 );
		mResult.execute();
		Bitmap out = mResult.outputBitmap;
		mResult = null;
		return out;
	}

	@Override
	public MoaActionList getActions() {
		return MoaActionFactory.actionList( getTypeRaw( mType ) );
	}

	public boolean stop() {
		boolean result = false;
		if ( mResult != null ) {
			mResult.active = 0;
			result = true;
		}
		return result;
	}

}
