package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Part of the image-editing library (outside code, written here from its callers): reads the
 * resources of an installed package by name.
 */
public class ResourceManager {

	private final Resources mResources;
	private final String mPackageName;

	public ResourceManager( Context context, String packageName ) throws PackageManager.NameNotFoundException {
		mResources = context.getPackageManager().getResourcesForApplication( packageName );
		mPackageName = packageName;
	}

	/** The integer named name in the package, or def when it has none. */
	public int getInteger( String name, int def ) {
		int id = mResources.getIdentifier( name, "integer", mPackageName );
		return id != 0 ? mResources.getInteger( id ) : def;
	}
}
