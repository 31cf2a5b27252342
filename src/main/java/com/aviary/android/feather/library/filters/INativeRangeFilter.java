/*
 * Native filter with one float parameter exposed for reading and setting.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.library.moa.MoaFloatParameter;

public interface INativeRangeFilter extends INativeFiler {
	
	MoaFloatParameter getValue();
	void setValue( Float value );
}
