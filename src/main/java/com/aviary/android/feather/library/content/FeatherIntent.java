/*
 * Defines string keys and broadcast action names for plugin intents, and a bit-flag scheme for
 * plugin types. A type value can combine flags; for example, 5 (1|4) is both a filter and a tool.
 */
package com.aviary.android.feather.library.content;

import android.content.Intent;

public class FeatherIntent extends Intent {

	public static final String	PLUGIN_BASE_PACKAGE	= "com.aviary.android.feather.plugins.";
	public static final String	IS_FILTER           = "IS_FILTER";
	public static final String	IS_STICKER          = "IS_STICKER";
	public static final String	IS_TOOL             = "IS_TOOL";
	public static final String	ACTION              = "ACTION";
	public static final String	APPLICATION_CONTEXT = "APPLICATION_CONTEXT";
	public static final String	PACKAGE_NAME        = "PACKAGE_NAME";
	public static final String	ACTION_PLUGIN_ADDED =     "aviary.android.intent.ACTION_PLUGIN_ADDED";
	public static final String	ACTION_PLUGIN_REMOVED =   "aviary.android.intent.ACTION_PLUGIN_REMOVED";
	public static final String	ACTION_PLUGIN_REPLACED =  "aviary.android.intent.ACTION_PLUGIN_REPLACED";


	public static final class PluginType {
		public static int TYPE_FILTER = 1;
		public static int TYPE_STICKER = 2;
		public static int TYPE_TOOL = 4;
		
		/**
		 * True only when every bit of target is set in type; with target 2 and type 3 the mask
		 * gives 2, so the result is true.
		 */
		static boolean typeof(int type, int target) { return ( type & target ) == target; }
		public static boolean isSticker( int type ) { 
			return typeof( type, TYPE_STICKER );
		}
		public static boolean isFilter( int type ) { 
			return typeof( type, TYPE_FILTER );
		}
		public static boolean isTool( int type ) { 
			return typeof( type, TYPE_TOOL );
		}
		
		/**
		 * Checks the filter bit first, then the sticker bit, so 3 reports effects; any value with
		 * neither bit, including 0 or a pure tool, yields tools.
		 */
		public static String getName( int type ) {
			if( isFilter( type )) return "effects";
			else if ( isSticker( type )) return "stickers";
			else return "tools";
		}
	}
}
