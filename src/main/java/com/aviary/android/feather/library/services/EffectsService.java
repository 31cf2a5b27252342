/*
 * Installs and removes filter plugin packs in the effects engine through Moa. addSharedLibrary
 * asks the plugin's content provider for a library filename and its contents, copies the file into
 * the app's files directory and loads it under the package name. removeSharedLibrary unloads a
 * pack only if it is installed. Each engine call holds Moa.mLock, while whole installs and
 * removals also hold this class's static mLock, so a check and the following load or unload are
 * not interleaved.
 */
package com.aviary.android.feather.library.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectsService extends EffectContextService {
    /**
     * Static, so installs and removals are serialized across all instances.
     */
    static final Object mLock = new Object();

	public EffectsService( EffectContext context ) {
		super( context );
	}

    /**
     * Returns false when the pack is not loaded, otherwise the engine's unload result.
     */
    public boolean removeSharedLibrary( Context context, PluginService.FeatherInternalPack plugin ) {
		boolean result = false;
		String packageName;

		packageName = plugin.getPackageName();
		
		if( LoggerFactory.LOG_ENABLED ) logger.info( "removeSharedLibrary: " + packageName );

		synchronized ( mLock ) {
			if ( this.installed( plugin ) ) {
				result = unload( packageName );				
			}
		}
		return result;
	}

	public PluginError addSharedLibrary( Context context, PluginService.FeatherInternalPack plugin ) {

		String packageName = plugin.getPackageName();

		// Only filter packs can be installed; any other type gets UnknownError.
		if( !plugin.getType().isFilter() ) {
			return PluginError.UnknownError;
		}
		
		if( LoggerFactory.LOG_ENABLED ) logger.info( "addSharedLibrary: " + packageName );

		// The provider authority is the package name plus ".EffectsProvider". Its type shows
		// whether a provider answers, and the filename and filepath paths supply the library name
		// and its bytes.
		Uri packageUri = Uri.parse( "content://" + packageName + ".EffectsProvider" );
		Uri filenameUri = Uri.parse( "content://" + packageName + ".EffectsProvider/filename/new" );
		Uri filepathUri = Uri.parse( "content://" + packageName + ".EffectsProvider/filepath/new" );

		PluginError error = PluginError.UnknownError;

		synchronized ( mLock ) {
			// An already loaded pack returns UnknownError without querying the provider.
			if (installed( plugin )) {
				return error;
			}

			String type = context.getContentResolver().getType( packageUri );
			if ( LoggerFactory.LOG_ENABLED ) logger.log( "type: " + type );

			// A null type means no provider answered, which ends in UnknownError.
			if ( type != null ) {

				// now retrieve the whole filename
				String filename = null;

				CursorLoader loader = new CursorLoader( context, filenameUri, null, null, null, null );
				Cursor cursor = loader.loadInBackground();

				if ( cursor != null ) {
					if ( cursor.moveToFirst() ) {
						// Only the first column of the first row is taken as the filename.
						filename = cursor.getString( 0 );
					}
					cursor.close();
				}

				if ( LoggerFactory.LOG_ENABLED ) logger.log( "filename: " + filename );

				if ( filename != null ) {

					try {
						AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor( filepathUri, "r");
						logger.log( "fd: " + fd );

						if ( fd != null ) {

							FileInputStream is = null;

							try {
								is = fd.createInputStream();
							} catch ( IOException e ) {
								e.printStackTrace();
								return PluginError.PluginLoadError;
							}

							int[] errorCode = new int[1];
							// The engine writes its error code into this one-element array.
							long registry = copyAndLoadSharedLibrary( context, packageName, is, filename, errorCode );

							if ( LoggerFactory.LOG_ENABLED ) {
								logger.log( "installed: " + ( registry != 0 ) + ", error: " + errorCode[0] );
							}

							// A nonzero registry or a nonzero code is mapped through errorFromInt,
							// so a clean load gives NoError (code 0). Zero registry with zero
							// code, as when the path is rejected or already loaded, falls through
							// to PluginLoadError.
							if ( registry != 0 ) { 
								return errorFromInt( errorCode[0] );
							} else if ( errorCode[0] != 0 ) {
								return errorFromInt( errorCode[0] );
							}
							error = PluginError.PluginLoadError;			
						}
					} catch ( FileNotFoundException e ) {
						e.printStackTrace();
					}
				} else {
					// A provider that gives no filename is reported as too old.
					return PluginError.PluginTooOldError;
				}
			}
		}

		return error;
	}

	/**
	 * Check if the library is already installed
	 * 
	 * @param plugin
	 * @return
	 */
	public boolean installed( PluginService.FeatherInternalPack plugin ) {
		String bundlePackageName = plugin.getPackageName();
		boolean installed;
		
		synchronized ( Moa.mLock ) {
			installed = n_installed( bundlePackageName );
		}
		return installed;
	}

	/**
	 * Maps a native code to an enum by ordinal: 0 is NoError, 2 is PluginTooOldError and 5 is
	 * PluginLoadError, while -1 or 7 give UnknownError.
	 */
	PluginError errorFromInt( int index ) {
		PluginError[] array = PluginError.class.getEnumConstants();
		return ( index < 0 || index >= array.length ) ? PluginError.UnknownError : array[index];
	}

	/**
	 * Returns the engine handle from load, or 0 when the path is rejected, the file is already
	 * loaded, or copying or loading throws.
	 */
	long copyAndLoadSharedLibrary( Context context, String packageName, InputStream is, String filename, int[] errorCode ) {

		long registry = 0;
		File destdir = context.getFilesDir();
		File destfile = new File( destdir, filename );

		if ( LoggerFactory.LOG_ENABLED ) logger.log( "destfile: " + destfile + ", " + destfile.exists() );

		// Rejects names such as "../x.so" that would resolve outside the files directory.
		if ( !isInsideDirectory( destdir, destfile ) ) {
			logger.error( "invalid filename: " + filename );
			return registry;
		}

		// A path already loaded is neither overwritten nor reloaded; the method returns 0 with
		// errorCode untouched.
		if ( !fileIsLoaded( destfile.getAbsolutePath() ) ) {
			try {
				OutputStream os = new FileOutputStream( destfile );
				IOUtils.copyFile( is, os );
				os.flush();
				IOUtils.closeSilently( is );
				IOUtils.closeSilently( os );
				registry = load( packageName, destfile.getAbsolutePath(), errorCode );
			} catch ( Exception e ) {
				logger.error( e.getMessage() );
			}

		}

		return registry;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
	 * "/data/files2" from matching the base "/data/files".
	 */
	private static boolean isInsideDirectory( File dir, File file ) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
			return path.startsWith( prefix );
		} catch ( IOException e ) {
			return false;
		}
	}

	boolean fileIsLoaded( String filename ) {
		boolean result;

		synchronized ( Moa.mLock ) {
			result = n_fileIsLoaded( filename );
		};

		return result;
	}

	long load( String packageName, String localfilename, int[] errorCode ) {
		long result;

		synchronized ( Moa.mLock ) {
			result = n_load( packageName, localfilename, errorCode );
		}

		return result;
	}

	boolean unload( String packageName ) {
		boolean result;

		synchronized ( Moa.mLock ) {
			result = n_unload( packageName );
		}

		return result;
	}

	/**
	 * Returns the native plugin registry.
	 * 
	 * @return the registry
	 */
	public long getRegistry() {
		long ret;

		// Holds this class's mLock rather than Moa.mLock, unlike the other engine wrappers.
		synchronized ( mLock ) {
			ret = n_getRegistry();
		}

		return ret;
	}
	
	/**
	 * Declaration order matters, because errorFromInt indexes these constants by the native code.
	 */
	public enum PluginError {
		/**
		 * no error
		 */
		NoError,
		/**
		 * returned if we cannot locate the basic entry point methods defined in the plugin
		 */
		MethodNotFoundError,
		/**
		 * returned if the plugin is too old
		 */
		PluginTooOldError,
		/**
		 * returned if the plugin is too new
		 */
		PluginTooNewError,
		/**
		 * returned if the plugin is not loaded
		 */
		PluginNotLoadedError,
		/**
		 * returned for any generic plugin load error
		 */
		PluginLoadError,
		/**
		 * returned for any unknown error
		 */
		UnknownError;
	}
	
    @Override
    public void dispose() {}
    
    // the engine's pack registry, kept by the engine stand-in (Moa) in place of the native library
    long n_getRegistry() { return Moa.getRegistry(); }
    /**
     * Each n_ method delegates straight to Moa; the wrappers above supply the locking.
     */
    boolean n_installed( String plugin ) { return Moa.packLoaded( plugin ); }
    long n_load( String pluginName, String fileName, int[] res ) { return Moa.loadPack( pluginName, fileName, res ); }
    boolean n_unload( String pluginName ) { return Moa.unloadPack( pluginName ); }
    boolean n_fileIsLoaded( String fileName ) { return Moa.fileLoaded( fileName ); }
}
