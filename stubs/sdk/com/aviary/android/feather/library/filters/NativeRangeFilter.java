package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.library.moa.MoaFloatParameter;

/**
 * Part of the image-editing library (outside code, written here from its callers): a one-action
 * filter whose amount is the float parameter named param of that action.
 */
public class NativeRangeFilter extends NativeFilter implements INativeRangeFilter {

	private final String mParam;

	NativeRangeFilter( String action, String param ) {
		super( action );
		mParam = param;
		if ( !( mActions.get( 0 ).getValue( param ) instanceof MoaFloatParameter ) ) {
			mActions.get( 0 ).setValue( param, new MoaFloatParameter( 0f ) );
		}
	}

	@Override
	public MoaFloatParameter getValue() {
		return (MoaFloatParameter) mActions.get( 0 ).getValue( mParam );
	}

	@Override
	public void setValue( Float value ) {
		getValue().setValue( value );
	}
}
