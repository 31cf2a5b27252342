package com.aviary.android.feather.library.moa;

import com.aviary.android.feather.library.utils.StringUtils;

import org.json.JSONObject;

/**
 * An encoder class used to encode a color value as a hex string
 * 
 */
public class MoaColorParameter extends MoaParameter<Integer> {

	private static final long serialVersionUID = -9086060498030305187L;

	public MoaColorParameter( Integer value ) {
		setValue( value );
	}

	@Override
	public Object encode() {
		// The value must not be null, because it is unboxed. Colors with the high byte set already
		// give 8 hex digits, for example 0xFFFF0000 gives "ffff0000"; others get leading zeros,
		// 0x0000FF00 gives "0000ff00".
		return StringUtils.padLeft( Integer.toHexString( getValue() ), '0', 8 );
	}

	@Override
	public Object clone() {
		return new MoaColorParameter( getValue() );
	}

	@Override
	Integer parseValue( JSONObject value, String label ) {
		return null;
	}
}
