package com.aviary.android.feather.library.moa;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the image-editing library's native engine (a native library that cannot be had
 * here): it holds the lock every engine call takes, the engine version the plugin packs are
 * matched against, and the registry of loaded filter-pack libraries. A pack's library file is
 * recorded, not mapped: no native code is loaded.
 */
public class Moa {

	/** Global monitor taken around every engine call. */
	public static final Object mLock = new Object();

	static final int VERSION = 1;

	/** loaded packs: package name to the path of its library file */
	static final Map<String, String> sPacks = Collections.synchronizedMap( new HashMap<String, String>() );

	public static int getVersion() {
		return VERSION;
	}

	/**
	 * Records the pack's library file. Returns the registry (non-zero) on success; on failure
	 * returns 0 and puts the ordinal of EffectsService.PluginError in err[0] (4, not loaded, for a
	 * missing or empty file).
	 */
	public static long loadPack( String packageName, String fileName, int[] err ) {
		File file = new File( fileName );
		if ( !file.isFile() || file.length() == 0 ) {
			err[0] = 4;
			return 0;
		}
		sPacks.put( packageName, file.getAbsolutePath() );
		err[0] = 0;
		return getRegistry();
	}

	public static boolean unloadPack( String packageName ) {
		return sPacks.remove( packageName ) != null;
	}

	public static boolean packLoaded( String packageName ) {
		return sPacks.containsKey( packageName );
	}

	public static boolean fileLoaded( String fileName ) {
		return sPacks.containsValue( new File( fileName ).getAbsolutePath() );
	}

	/** The registry: the number of loaded packs, 0 when none. */
	public static long getRegistry() {
		return sPacks.size();
	}
}
