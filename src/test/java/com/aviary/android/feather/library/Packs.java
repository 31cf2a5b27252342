/*
 * Puts plugin packs into Robolectric's package manager so the library's plugin lookups find them.
 * install registers a PackageInfo and gives the package a PackResources that answers the resource
 * names the library reads. For filter packs it also creates a PackProvider. installed then walks
 * the installed packages and asks PluginService.getPackageInfo for each pack's type bits. install
 * must run before installed, because installed only sees what the package manager already holds.
 */
package com.aviary.android.feather.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.plugins.PluginManagerTask;
import com.aviary.android.feather.library.services.PluginService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a run needs of installed plugin packs: a pack installed in the package manager with the
 * resources the library reads by name (is_filter / is_sticker, filter_name / sticker_name), a
 * filter pack's provider that hands out its library file, and the caller's look through the
 * installed packages that builds PluginService.update's map.
 */
public final class Packs {

	/** Installs a pack; type holds FeatherIntent.PluginType bits. */
	public static void install( Context context, String packageName, int type, String label ) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The pack reuses the test application's own sourceDir, so it carries a real APK path
		// rather than none.
		info.applicationInfo.sourceDir = context.getApplicationInfo().sourceDir;
		shadowOf( context.getPackageManager() ).installPackage( info );

		PackResources res = new PackResources( context.getResources(), packageName );
		// Both flags are written for every pack as 1 or 0, so a lookup of either name always finds
		// a value. A type with both bits set makes a pack that is both a filter and a sticker.
		res.put( "integer", "is_filter", FeatherIntent.PluginType.isFilter( type ) ? 1 : 0 );
		res.put( "integer", "is_sticker", FeatherIntent.PluginType.isSticker( type ) ? 1 : 0 );
		// The same label is stored under both names, so whichever type the library reads finds it.
		res.put( "string", "filter_name", label );
		res.put( "string", "sticker_name", label );
		// Registering the resources here under the package name is what makes requests for this
		// package's resources return res instead of the app's own.
		ShadowPackageManager.resources.put( packageName, res );

		if ( FeatherIntent.PluginType.isFilter( type ) ) {
			// Only filter packs get a provider. Its authority is the package name plus
			// ".EffectsProvider", which PackProvider.query later strips to build the library file
			// name.
			Robolectric.buildContentProvider( PackProvider.class ).create( packageName + ".EffectsProvider" );
		}
	}

	/** The caller's part of a plugin update: every installed pack under the plugin package name. */
	public static Map<String, PluginManagerTask.ApplicationType> installed( Context context ) {
		Map<String, PluginManagerTask.ApplicationType> result = new TreeMap<String, PluginManagerTask.ApplicationType>();
		for ( PackageInfo info : context.getPackageManager().getInstalledPackages( 0 ) ) {
			// Only packages under FeatherIntent.PLUGIN_BASE_PACKAGE count, and the TreeMap orders
			// the result by package name.
			if ( info.packageName.startsWith( FeatherIntent.PLUGIN_BASE_PACKAGE ) ) {
				// The one-element array lets getPackageInfo hand the type bits back as an out
				// parameter.
				int[] type = new int[1];
				PluginService.getPackageInfo( context, info.packageName, PluginService.BASENAME, type );
				result.put( info.packageName, new PluginManagerTask.ApplicationType( info.packageName, type[0], info.applicationInfo ) );
			}
		}
		return result;
	}

	/** A pack's resources: values by type and name. */
	static class PackResources extends Resources {
		private final String mPackage;
		private final Map<String, Integer> mIds = new HashMap<String, Integer>();
		private final Map<Integer, Object> mValues = new HashMap<Integer, Object>();

		@SuppressWarnings ( "deprecation" )
		PackResources( Resources base, String packageName ) {
			super( base.getAssets(), base.getDisplayMetrics(), base.getConfiguration() );
			mPackage = packageName;
		}

		void put( String type, String name, Object value ) {
			// Ids are handed out in put order from a fixed base, one per entry, so each type/name
			// key gets its own id. Putting the same key twice gives it a new id and leaves the old
			// value under the old id.
			int id = 0x7e000001 + mIds.size();
			mIds.put( type + "/" + name, id );
			mValues.put( id, value );
		}

		@Override
		public int getIdentifier( String name, String type, String packageName ) {
			// A name asked for under any other package, or never put, resolves to 0, the value
			// getIdentifier uses for not found.
			Integer id = mPackage.equals( packageName ) ? mIds.get( type + "/" + name ) : null;
			return id == null ? 0 : id;
		}

		@Override
		public int getInteger( int id ) {
			// The cast and unboxing throw if the id has no value or holds a string, so callers
			// must pass an integer id obtained from getIdentifier.
			return (Integer) mValues.get( id );
		}

		@Override
		public CharSequence getText( int id ) {
			return (CharSequence) mValues.get( id );
		}

		@Override
		public String getString( int id ) {
			// getString goes through getText, so an unknown id ends in a NullPointerException
			// rather than an empty string.
			return getText( id ).toString();
		}
	}

	/** A filter pack's provider: the name of its library file and the file. */
	public static class PackProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		File library() throws IOException {
			// The file lives in the cache directory and is written only when missing, so later
			// calls reuse it.
			File file = new File( getContext().getCacheDir(), "pack-library" );
			if ( !file.exists() ) {
				FileOutputStream out = new FileOutputStream( file );
				out.write( "filter pack library".getBytes( "UTF-8" ) );
				out.close();
			}
			return file;
		}

		@Override
		public String getType( Uri uri ) {
			return "application/octet-stream";
		}

		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
			MatrixCursor cursor = new MatrixCursor( new String[] { "filename" } );
			// For the authority "a.b.EffectsProvider" the row is "liba_b.so": the suffix is
			// dropped and dots become underscores.
			cursor.addRow( new Object[] { "lib" + uri.getAuthority().replace( ".EffectsProvider", "" ).replace( '.', '_' ) + ".so" } );
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
			try {
				// Every uri opens the same read-only file. An IOException from creating it is
				// rethrown as FileNotFoundException, the only checked exception openFile may
				// throw.
				return ParcelFileDescriptor.open( library(), ParcelFileDescriptor.MODE_READ_ONLY );
			} catch ( IOException e ) {
				throw new FileNotFoundException( e.getMessage() );
			}
		}

		@Override
		public Uri insert( Uri uri, ContentValues values ) {
			return null;
		}

		@Override
		public int delete( Uri uri, String selection, String[] selectionArgs ) {
			return 0;
		}

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
			return 0;
		}
	}
}
