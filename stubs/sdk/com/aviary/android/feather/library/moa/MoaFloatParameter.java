package com.aviary.android.feather.library.moa;

import org.json.JSONObject;

/**
 * Part of the image-editing library (outside code, written here from its callers): a float value,
 * the amount of a range filter.
 */
public class MoaFloatParameter extends MoaParameter<Float> {

	private static final long serialVersionUID = 1L;

	public MoaFloatParameter( Float value ) {
		setValue( value );
	}

	@Override
	public Object encode() {
		return getValue();
	}

	@Override
	public Object clone() {
		return new MoaFloatParameter( getValue() );
	}

	@Override
	Float parseValue( JSONObject value, String label ) {
		return (float) value.optDouble( label );
	}
}
