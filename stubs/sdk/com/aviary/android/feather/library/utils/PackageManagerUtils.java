package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Part of the image-editing library (outside code, written here from its callers): package
 * helpers.
 */
public class PackageManagerUtils {

	/** The host application's own info. */
	public static ApplicationInfo getApplicationInfo( Context context ) {
		return context.getApplicationInfo();
	}
}
