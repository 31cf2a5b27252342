/*
 * Exposes the filter factory as an effect-context service; both load overloads create a new filter
 * per call, and dispose has nothing to release because the service holds no state.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.library.services.EffectContext;
import com.aviary.android.feather.library.services.EffectContextService;

public final class FilterService extends EffectContextService {

	public FilterService( EffectContext context ) {
		super( context );
	}

	@Override
	public final void dispose() {}

	public final IFilter load( FilterLoaderFactory.Filters filter ) {
		return FilterLoaderFactory.get( filter );
	}

	public final INativeFiler load( String nativeFilter ) {
		return FilterLoaderFactory.get( nativeFilter );
	}
}
