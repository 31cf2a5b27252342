/*
 * Holds one editor entry as plain public fields: the filter it stands for, plus icon and label
 * resource ids, all set once by the constructor.
 */
package com.aviary.android.feather.library.content;

import com.aviary.android.feather.library.filters.FilterLoaderFactory;

public final class EffectEntry {

	public int iconResourceId;
	public FilterLoaderFactory.Filters name;
	public int labelResourceId;

	public EffectEntry( FilterLoaderFactory.Filters name, int iconResourceId, int labelResourceId ) {
		this.name = name;
		this.iconResourceId = iconResourceId;
		this.labelResourceId = labelResourceId;
	}
}
