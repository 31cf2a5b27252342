package com.aviary.android.feather.library.moa;

/**
 * Part of the image-editing library (outside code, written here from its callers): builds actions
 * with their default parameters, the lists that hold them and the metadata of a recorded list.
 * rotate90 turns by "angle" degrees, flip mirrors "horizontal" and/or "vertical", the range
 * actions take an amount "value" from -100 to 100 (0 leaves the image as it is); the other actions
 * take no parameter here.
 */
public class MoaActionFactory {

	public static MoaActionList actionList() {
		return new MoaActionList();
	}

	public static MoaActionList actionList( String... names ) {
		MoaActionList list = new MoaActionList();
		for ( String name : names ) {
			list.add( action( name ) );
		}
		return list;
	}

	public static MoaAction action( String name ) {
		MoaAction action = new MoaAction( name );
		if ( "rotate90".equals( name ) ) {
			action.setValue( "angle", 0 );
		} else if ( "flip".equals( name ) ) {
			action.setValue( "horizontal", false );
			action.setValue( "vertical", false );
		} else if ( isRange( name ) ) {
			action.setValue( "value", new MoaFloatParameter( 0f ) );
		}
		return action;
	}

	static boolean isRange( String name ) {
		return "brightness".equals( name ) || "contrast".equals( name ) || "saturation".equals( name ) || "colortemp".equals( name )
				|| "sharpen".equals( name );
	}

	public static MoaMetadata metadata() {
		return new MoaMetadata();
	}
}
