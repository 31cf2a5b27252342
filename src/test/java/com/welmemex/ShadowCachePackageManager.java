/*
 * Shadows ApplicationPackageManager for the whole run, so the app's calls to measure or free its
 * cache work on real files. cacheDirs picks the internal cache folder and the external one when it
 * exists. measure walks a folder, either only counting its files or counting and deleting them.
 * Each call answers its observer on the caller's thread before it returns.
 */
package com.welmemex;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The platform's package manager measures and frees the app's cache; Robolectric's answers the size
 * only with stats a run sets and frees nothing. Here the size is that of the app's cache folders
 * (getCacheDir, getExternalCacheDir), and freeing storage empties them; both answer the observer.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowCachePackageManager extends ShadowApplicationPackageManager {

	/**
	 * The per-user form is shadowed from API 24 on; the observer arrives as Object and is cast
	 * below.
	 */
	@Implementation(minSdk = 24)
	@Override
	protected void getPackageSizeInfoAsUser(String packageName, int userId,
			@ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
		// Only cacheSize is filled in; every other field of the stats keeps its default.
		PackageStats stats = new PackageStats(packageName);
		for (File dir : cacheDirs()) {
			stats.cacheSize += measure(dir, false);
		}
		try {
			((IPackageStatsObserver) observer).onGetStatsCompleted(stats, true);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	@Override
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		// freeStorageSize is not used: every file in both cache folders is removed, whatever
		// amount was asked for.
		for (File dir : cacheDirs()) {
			measure(dir, true);
		}
		if (observer != null) {
			try {
				// Answered with a null package name and success; a null observer is skipped.
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static File[] cacheDirs() {
		Context app = RuntimeEnvironment.getApplication();
		File external = app.getExternalCacheDir();
		// getExternalCacheDir can answer null, for example with no external storage mounted; then
		// only the internal folder is used.
		return external == null ? new File[] { app.getCacheDir() } : new File[] { app.getCacheDir(), external };
	}

	/** The size of the files under dir; with delete, they are removed as they are counted. */
	private static long measure(File dir, boolean delete) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles answers null for a path that is not a readable folder, which is taken as
		// empty.
		for (File f : files == null ? new File[0] : files) {
			// A subfolder's size is its files' sizes; the folder adds nothing itself. A folder
			// with a 1536-byte file and a subfolder holding 100 bytes gives 1636.
			size += f.isDirectory() ? measure(f, delete) : f.length();
			if (delete) {
				// A subfolder is deleted only after its contents, so the delete can succeed;
				// delete's result is not checked.
				f.delete();
			}
		}
		return size;
	}
}
