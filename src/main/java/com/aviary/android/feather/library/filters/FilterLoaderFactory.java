/*
 * Names the editor's tools in an enum and turns either an enum value or a raw native action name
 * into a filter instance. Two name lists are offered: the default set and the full set, which
 * differ only by MEME.
 */
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

	public enum Filters {
		SHARPNESS,
		BRIGHTNESS,
		CONTRAST,
		SATURATION,
		EFFECTS,
		RED_EYE,
		CROP,
		WHITEN,
		DRAWING,
		STICKERS,
		TEXT,
		BLEMISH,
		MEME,
		ADJUST,
		ENHANCE,
		COLORTEMP
	}

	/**
	 * A new array is built on each call, so a caller may reorder it freely.
	 */
	public static String[] getDefaultFilters() {
		return new String[] {
				Filters.ENHANCE.name(),
				Filters.EFFECTS.name(),
				Filters.STICKERS.name(),
				Filters.ADJUST.name(),
				Filters.CROP.name(),
				Filters.BRIGHTNESS.name(),
				Filters.COLORTEMP.name(),
				Filters.CONTRAST.name(),
				Filters.SATURATION.name(),
				Filters.SHARPNESS.name(),
				Filters.DRAWING.name(),
				Filters.TEXT.name(),
				Filters.RED_EYE.name(),
				Filters.WHITEN.name(),
				Filters.BLEMISH.name()
		};
	}

	public static String[] getAllFilters() {
		return new String[] {
				Filters.ENHANCE.name(),
				Filters.EFFECTS.name(),
				Filters.STICKERS.name(),
				Filters.ADJUST.name(),
				Filters.CROP.name(),
				Filters.BRIGHTNESS.name(),
				Filters.COLORTEMP.name(),
				Filters.CONTRAST.name(),
				Filters.SATURATION.name(),
				Filters.SHARPNESS.name(),
				Filters.DRAWING.name(),
				Filters.TEXT.name(),
				Filters.MEME.name(),
				Filters.RED_EYE.name(),
				Filters.WHITEN.name(),
				Filters.BLEMISH.name()
		};
	}

	/**
	 * Wraps any native action name as a single-action filter without checking the name.
	 */
	static NativeFilter get( String name ) {
		return new NativeFilter( name );
	}

	/**
	 * Returns a new filter on every call. Red eye, whiten and blemish share one brush class
	 * configured by native action name. EFFECTS, CROP, DRAWING, STICKERS, TEXT and MEME fall to
	 * default and return null, so callers must handle null.
	 */
	static IFilter get( Filters filter ) {

		IFilter result = null;

		switch ( filter ) {

			case SHARPNESS:
				result = new SharpnessFilter();
				break;

			case BRIGHTNESS:
				result = new BrightnessFilter();
				break;

			case CONTRAST:
				result = new ContrastFilter();
				break;

			case SATURATION:
				result = new SaturationFilter();
				break;

			case RED_EYE:
				result = new SpotBrushFilter( "redeye2" );
				break;

			case WHITEN:
				result = new SpotBrushFilter( "whiten2" );
				break;

			case BLEMISH:
				result = new SpotBrushFilter( "selectiveblur" );
				break;

			case ADJUST:
				result = new AdjustFilter();
				break;

			case ENHANCE:
				result = new EnhanceFilter();
				break;

			case COLORTEMP:
				result = new ColorTempFilter();
				break;

			default:
				break;
		}

		return result;
	}

}
