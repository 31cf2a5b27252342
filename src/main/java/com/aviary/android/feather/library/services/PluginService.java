package com.aviary.android.feather.library.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.plugins.ExternalPacksTask;
import com.aviary.android.feather.library.plugins.PluginManagerTask;
import com.aviary.android.feather.library.utils.IDisposable;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.aviary.android.feather.library.utils.PackageManagerUtils;
import com.aviary.android.feather.library.utils.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provide plugins ( installed and available ) to the SDK
 * 
 *
 */
public class PluginService extends EffectContextService implements IDisposable {

	/**
	 * Base package name of the SDK
	 */
	public static final String BASENAME = "com.aviary.android.feather";

	public static final String FILTERS = "filters_list";

	/**
	 * label resource name in the plugin package
	 */
	public static final String FILTER_LABEL = "filter_name";
	public static final String STICKERS = "stickers";

	public static final String STICKER_LABEL = "sticker_name";

	/**
	 * icon resource name in the plugin package
	 */
	public static final String FILTER_ICON = "ic_filters";
	public static final String STICKER_ICON = "ic_stickers";

	/**
	 * Sorted map of currently installed stickers
	 */
	private SortedMap<String, FeatherInternalPack> mStickers;

	/**
	 * Sorted map of currently installed filters
	 */
	private SortedMap<String, FeatherInternalPack> mFilters;

	/**
	 * Map of currently installed packages
	 */
	private HashMap<String, ApplicationInfo> mInstalled;

	/**
	 * PackageManager instance
	 */
	private PackageManager mPackageManager;

	/**
	 * synchronization lock
	 */
	private static Object mLock = new Object();
	/**
	 * Guards availablePacks.
	 */
	private static Object mExternalLock = new Object();
	/**
	 * Stays null until the first update() call, so isUpdating() returns null before then.
	 */
	private Boolean mIsUpdating;
	private FeatherInternalPack mDefault;
	/**
	 * Replaced by updateExternalPackages(). Until then it is empty, and merge() leaves
	 * availablePacks as it is.
	 */
	private ArrayList<ExternalPacksTask.ExternalPackage> externalPackages = new ArrayList<ExternalPacksTask.ExternalPackage>();

	private ArrayList<FeatherExternalPack> availablePacks = new ArrayList<FeatherExternalPack>(); 

	/**
	 * OnUpdateListener listeners array
	 */
	private List<OnUpdateListener> mListeners;

	/**
	 * Constructor of <code>PluginService</code>.
	 *
	 * @param context The context the application is running in. The context is usually either an Activity object or an Application
	 *            object
	 */
	public PluginService( EffectContext context ) {
		super( context );
		mPackageManager = context.getBaseContext().getPackageManager();
		mStickers = new TreeMap<String, FeatherInternalPack>();
		// Filters are ordered with the host package first, then by name; stickers use plain name
		// order.
		mFilters = new TreeMap<String, FeatherInternalPack>( new PackageNameComparator( context.getBaseContext().getPackageName() ) );
		mInstalled = new HashMap<String, ApplicationInfo>();
		mListeners = new LinkedList<OnUpdateListener>();
		
		// These placeholder entries, one for filters and one for stickers, are what getAvailable()
		// returns until merge() runs with a non-empty external list.
		FeatherExternalPack filtersPlaceholder = new FeatherExternalPack(
				new ExternalPacksTask.ExternalPackage( "com.aviary.android.feather.plugins.*", "Get more!", "Default", null, 0L, FeatherIntent.PluginType.TYPE_FILTER, 1, -1, false  )
		);

		FeatherExternalPack stickersPlaceholder = new FeatherExternalPack(
				new ExternalPacksTask.ExternalPackage( "com.aviary.android.feather.plugins.*", "Get more!", "Default", null, 0L, FeatherIntent.PluginType.TYPE_STICKER, 1, -1, false  )
		);		
		
		availablePacks.add( filtersPlaceholder );
		availablePacks.add( stickersPlaceholder );		
	}

	/**
	 * Register a callback to be invoked when this plugin service is updated.
	 *
	 * @param listener The callback that will run
	 *
	 */
	public void registerOnUpdateListener( OnUpdateListener listener ) {
		// Registering the same listener twice has no effect.
		synchronized ( mListeners ) {
			if ( !mListeners.contains( listener ) ) {
				mListeners.add( listener );
			}
		}
	}

	/**
	 * Remove a previously registered callback.
	 *
	 * @param listener The callback to remove
	 *
	 */
	public void removeOnUpdateListener( OnUpdateListener listener ) {
		// Removing a listener that is not registered does nothing.
		synchronized ( mListeners ) {
			if ( mListeners.contains( listener ) ) {
				mListeners.remove( listener );
			}
		}
	}

	/**
	 * Broadcast the onUpdate method of the registered OnUpdateListener
	 *
	 * @param data
	 */
	private void dispatchUpdate( Bundle data ) {
		// Listeners are called while the list lock is held. A listener that registers or removes a
		// listener from inside onUpdate changes the LinkedList during iteration and gets a
		// ConcurrentModificationException.
		synchronized ( mListeners ) {
			for ( OnUpdateListener listener : mListeners ) {
				listener.onUpdate( data );
			}
		}
	}

	/**
	 * Returns true if the {@link PluginService} is currently updating.
	 * @return true if updating
	 */
	public Boolean isUpdating() {
		return mIsUpdating;
	}

	/**
	 * Rebuild the list of installed stickers/filters and notify the registered listeners
	 *
	 * @param installed - current installed packages
	 * @param bundle - delta information
	 */
	public void update( Map<String, PluginManagerTask.ApplicationType> installed, Bundle bundle ) {
		if ( LoggerFactory.LOG_ENABLED ) {
			logger.info( "update: " + installed.size() );
		}

		// The maps are cleared and rebuilt from the given map, so a package missing from installed
		// counts as uninstalled afterwards.
		synchronized ( mLock ) {
			mIsUpdating = true;
			mStickers.clear();
			mFilters.clear();
			mInstalled.clear();

			for ( Map.Entry<String, PluginManagerTask.ApplicationType> entry : installed.entrySet() ) {
				handlePackage( entry.getKey(), entry.getValue() );
			}

			mIsUpdating = false;
		}
		
		if ( LoggerFactory.LOG_ENABLED ) {
			printDelta( bundle );
		}
		
		// Runs after the rebuild so that newly installed packages are dropped from the available
		// list. Listeners are notified after mLock is released.
		merge();

		dispatchUpdate( bundle );
		if ( LoggerFactory.LOG_ENABLED ) {
			printPlugins();
		}
	}

	@SuppressWarnings ( "unchecked" )
	public void updateExternalPackages( Bundle bundle ) {
		// The bundle must carry a non-null ArrayList of ExternalPackage under "list". The cast is
		// unchecked, so a wrong element type only fails later when the elements are read.
		externalPackages = (ArrayList<ExternalPacksTask.ExternalPackage>) bundle.get( "list" );
		merge();
	}
	
	@SuppressWarnings ( "unchecked" )
	public FeatherExternalPack[] getAvailable( int type ) {
		ArrayList<FeatherExternalPack> cloned;
		synchronized ( mExternalLock ) {
			// This is a shallow copy, so the type filtering below removes entries only from the
			// copy and never from the shared list.
			cloned = (ArrayList<FeatherExternalPack>) availablePacks.clone();	
		}
		return getAvailableByType( cloned, type );
	}

	private FeatherExternalPack[] getAvailableByType( ArrayList<FeatherExternalPack> source, int type ) {
		for( Iterator<FeatherExternalPack> iterator = source.iterator(); iterator.hasNext(); ) {
			FeatherExternalPack p = iterator.next();
			// Keeps packs whose assetType has every bit of type set. A type of 0 keeps every pack.
			if( ( p.pack.assetType & type ) != type ) {
				iterator.remove();
			}
		}
		return source.toArray( new FeatherExternalPack[0] );
	}

	private void merge() {
		int version = Moa.getVersion();
		
		synchronized ( mExternalLock ) {

			// An empty external list keeps the previous available list, including the
			// placeholders.
			if(externalPackages.size() > 0) {
				availablePacks.clear();
				for ( ExternalPacksTask.ExternalPackage externalPackage : externalPackages ) {

					// Installed packages are skipped. minMoaVersion must not exceed the Moa
					// version, and a maxMoaVersion of -1 always passes the upper check.
					if ( !mInstalled.containsKey( externalPackage.packageID )
							&& externalPackage.minMoaVersion <= version
							&& ( externalPackage.maxMoaVersion >= version || externalPackage.maxMoaVersion == -1 ) ) {
						availablePacks.add( new FeatherExternalPack( externalPackage ) );
					} 
				}
			}
		}
	}

	/**
	 * Get an array of the currently installed packages based on type.
	 *
	 * @param type a int,
	 * @return FeatherInternalPack[]
	 */
	public FeatherInternalPack[] getInstalled( int type ) {
		// The filter check comes first, so a type that matches both filters and stickers returns
		// filters only.
		if ( FeatherIntent.PluginType.isFilter( type ) ) {
			return getInstalledFilters();
		}
		else if ( FeatherIntent.PluginType.isSticker( type ) ) {
			return getInstalledStickers();
		}
		return new FeatherInternalPack[0];
	}

	/**
	 * Returns and array of current installed Stickers
	 *
	 * @return FeatherInternalPack[]
	 */
	public FeatherInternalPack[] getInstalledStickers() {
		FeatherInternalPack[] result;
		synchronized( mLock ) {
			// Returns a snapshot taken under the lock, in map key order.
			result = mStickers.values().toArray( new FeatherInternalPack[0] );	
		}

		return result;
	}

	/**
	 * Returns and array of current installed Filters
	 *
	 * @return FeatherInternalPack[]
	 */
	public FeatherInternalPack[] getInstalledFilters() {
		FeatherInternalPack[] result;
		
		synchronized ( mLock ) {
			// The host package comes first, as set by the comparator.
			result = mFilters.values().toArray( new FeatherInternalPack[0] );	
		}

		return result;
	}

	/**
	 * Returns the installation date of the specified {@link ApplicationInfo} object
	 *
	 * @param info the ApplicationInfo instance
	 * @return
	 */
	public long getInstalledDate( ApplicationInfo info ) {
		// The APK's last-modified time stands in for the install date. File.lastModified() returns
		// 0 if the file does not exist.
		File file = new File( info.sourceDir );
		return file.lastModified();
	}

	/**
	 * return the default application icon
	 *
	 * @param info - Application info to use
	 * @return
	 */
	public Drawable loadIcon( ApplicationInfo info ) {
		return info.loadIcon( mPackageManager );
	}

	/**
	 * return the default application label (name)
	 *
	 * @param info - Application info to use
	 * @return
	 */
	public CharSequence loadLabel( ApplicationInfo info ) {
		return info.loadLabel( mPackageManager );
	}

	/**
	 * return the sticker label (<b>sticker_name</b>) defined in the plugin package or the default application label
	 *
	 * @param info
	 * @return
	 */
	public CharSequence loadStickerPackLabel( ApplicationInfo info ) {
		Resources res = getResources( info );
		if ( res != null ) {
			return getString( res, STICKER_LABEL, info.packageName, info.nonLocalizedLabel );
		}
		// nonLocalizedLabel may be null.
		return info.nonLocalizedLabel;
	}

	/**
	 * return the filter label (<b>filter_name</b>) defined in the plugin package or the default application label
	 *
	 * @param info
	 * @return
	 */
	public CharSequence loadFilterPackLabel( ApplicationInfo info ) {
		Resources res = getResources( info );
		if ( res != null ) {
			return getString( res, FILTER_LABEL, info.packageName, info.nonLocalizedLabel );
		}
		return info.nonLocalizedLabel;
	}

	/**
	 * return the filter label (<b>filter_name</b>) defined in the plugin package or the default application label
	 *
	 * @param packageName
	 * @return
	 */
	public CharSequence loadFilterPackLabel( String packageName ) {
		ApplicationInfo info = getApplicationInfo( packageName );

		Resources res = getResources( packageName );
		if ( res != null ) {
			if ( info != null ) return getString( res, FILTER_LABEL, packageName, info.nonLocalizedLabel );
			else return getString( res, FILTER_LABEL, packageName, "" );
		}

		if ( info != null ) return info.nonLocalizedLabel;
		// Returned when the package has neither resources nor application info.
		return "";
	}

	/**
	 * Return the sticker pack icon (<b>ic_stickers</b>) defined in the plugin package, or the default application icon
	 *
	 * @param info
	 * @return
	 */
	public Drawable loadStickerPackIcon( ApplicationInfo info ) {
		Resources res = getResources( info );
		if ( res == null ) {
			return loadIcon( info );
		}
		Drawable icon = getDrawable( res, STICKER_ICON, info.packageName );
		if ( icon == null ) {
			icon = loadIcon( info );
		}
		return icon;
	}

	/**
	 * Return the filter pack icon (<b>ic_filters</b> ) defined in the plugin package, or the default application icon
	 *
	 * @param info
	 * @return
	 */
	public Drawable loadFilterPackIcon( ApplicationInfo info ) {
		Resources res = getResources( info );
		if ( res == null ) {
			return loadIcon( info );
		}
		Drawable icon = getDrawable( res, FILTER_ICON, info.packageName );
		if ( icon == null ) {
			icon = loadIcon( info );
		}
		return icon;
	}

	/** (non-Javadoc)
	 * @see com.aviary.android.feather.library.utils.IDisposable#dispose()
	 */
	@Override
	public void dispose() {
		// Methods that use mPackageManager must not be called after this.
		mPackageManager = null;
	}

	/**
	 * Add an handle a new package.
	 *
	 * @param name the package name
	 * @param type an instance of {@link PluginManagerTask.ApplicationType} object, extracted from the metadata fields
	 */
	private void handlePackage( String name, PluginManagerTask.ApplicationType type ) {
		boolean is_sticker = type.isSticker();
		boolean is_filter = type.isFilter();
		boolean is_tool = type.isTool();

		FeatherInternalPack pack = new FeatherInternalPack( type );

		if ( LoggerFactory.LOG_ENABLED ) {
			logger.info( "handlePackage: " + name + ", is_filter: " + is_filter + ", is_sticker: " + is_sticker + ", is_tool: " + is_tool );
		}

		// A package can be both a sticker and a filter, in which case the same pack object goes
		// into both maps.
		if ( is_sticker ) {
			mStickers.put( name, pack );
			mInstalled.put( name, pack.mInfo );
		}

		if ( is_filter ) {
			mFilters.put( name, pack );
			mInstalled.put( name, pack.mInfo );
		}

		// Tools are recorded only in mInstalled. They are never listed as stickers or filters, but
		// merge() still hides them from the available list.
		if ( is_tool ) {
			mInstalled.put( name, type.info );
		}
	}

	/**
	 * Reads an integer resource from the given package
	 *
	 * @param res an instance of Resources class
	 * @param resName the resource identifier
	 * @param packageName the name of the package
	 * @param defValue the default value
	 * @return the value of the specified key
	 */
	public int getInteger( Resources res, String resName, String packageName, int defValue ) {
		int id = getIdentifier( res, resName, "integer", packageName );
		// An id of 0 means the resource does not exist in that package.
		if ( id != 0 ) {
			return res.getInteger( id );
		}
		return defValue;
	}

	public Drawable getDrawable( Resources res, String resName, String packageName ) {
		int id = getIdentifier( res, resName, "drawable", packageName );
		Drawable result = null;
		if ( id != 0 ) {
			try {
				result = res.getDrawable( id );
			}
			catch ( Resources.NotFoundException e ) {}
		}
		return result;
	}

	public CharSequence getString( Resources res, String resName, String packageName, CharSequence defValue ) {
		int id = getIdentifier( res, resName, "string", packageName );
		if ( id != 0 ) {
			return res.getString( id );
		}
		return defValue;
	}

	public int getIdentifier( Resources res, String resName, String type, String packageName ) {
		return res.getIdentifier( resName, type, packageName );
	}

	/**
	 * getIdentifier lookup for resources of type "id"
	 *
	 * @param res - resource handle
	 * @param resName - resource name
	 * @param packageName - package
	 * @return
	 */
	public int getIdentifier( Resources res, String resName, String packageName ) {
		return res.getIdentifier( resName, "id", packageName );
	}

	/**
	 * Return a resource handle for the specified {@link ApplicationInfo} object.
	 *
	 * <pre>
	 * This function tries to invoke {@link #getResources(String)}
	 * in case of an exception in the {@link PackageManager#getResourcesForApplication(ApplicationInfo)}
	 * </pre>
	 *
	 * @param info
	 * @return
	 * @see {@link #getResources(String)}
	 */
	public Resources getResources( ApplicationInfo info ) {
		Resources res = null;

		try {
			res = mPackageManager.getResourcesForApplication( info );
		}
		catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			// Retries by package name and may still return null.
			res = getResources( info.packageName );
		}
		return res;
	}

	/**
	 * Return a resource handle for the specified package name
	 *
	 * @param packageName
	 * @return
	 * @see {@link PackageManager#getResourcesForApplication(String)}
	 */
	public Resources getResources( String packageName ) {
		Resources result = null;

		try {
			result = mPackageManager.getResourcesForApplication( packageName );
		}
		catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the {@link ApplicationInfo} mapped to the specified package name
	 *
	 * @param packageName
	 * @return
	 */
	public ApplicationInfo getApplicationInfo( String packageName ) {
		ApplicationInfo result = null;

		try {
			// Returns null when the package is not installed.
			result = mPackageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
		}
		catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the {@link FeatherPack} object mapped to the specified package name
	 *
	 * @param packageName
	 * @return
	 */
	public FeatherInternalPack getFilter( String packageName ) {
		// Returns null when the package is not an installed filter.
		return mFilters.get( packageName );
	}

	// LOG UTILS //

	/**
	 * Dump information about the waiting delta
	 * @param data
	 */
	@SuppressWarnings ( "unchecked" )
	private void printDelta( Bundle data ) {
		if ( data == null ) return;
		if ( data.containsKey( "delta" ) ) {
			try {
				ArrayList<PluginManagerTask.UpdateType> list = (ArrayList<PluginManagerTask.UpdateType>) data.getSerializable( "delta" );

				if ( list != null ) {
					for ( int i = 0; i < list.size(); i++ ) {
						logger.log( "==== " + i + " ======" );
						logger.log( "name: " + list.get( i ).packageName );
						logger.log( "type: " + list.get( i ).type );
						logger.log( "action: " + list.get( i ).action );
						logger.log( "info: " + list.get( i ).info );
					}
				}
			}
			catch ( ClassCastException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Print installed packages
	 */
	private void printPlugins() {
		synchronized ( mLock ) {
			logger.info( "** installed stickers **" );
			for ( String key : mStickers.keySet() ) {
				logger.debug( "\tsticker", key );
			}
	
			logger.info( "** installed filters **" );
			for ( String key : mFilters.keySet() ) {
				logger.debug( "\tfilter", key );
			}
		}
	}

	/**
	 * Return a bitmask of all the plugin types supported by a specific plugin packagename.
	 *
	 * @param context
	 * @param packageName
	 * @param prefix
	 * @param out the output array that stores the value
	 */
	public static void getPackageInfo( Context context, String packageName, String prefix, int[] out ) {
		// When the package is not found, out is left unchanged, so the caller's initial value
		// stays in place.
		ResourceManager res;
		try {
			res = new ResourceManager( context, packageName );
		}
		catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return;
		}

		// Only a value of exactly 1 sets a flag. For example, is_filter=1, is_sticker=0 and
		// is_tool=1 give TYPE_FILTER | TYPE_TOOL.
		int is_sticker = res.getInteger( "is_sticker", 0 );
		int is_filter = res.getInteger( "is_filter", 0 );
		int is_tool = res.getInteger( "is_tool", 0 );

		int type = 0;
		type |= ( is_filter == 1 ) ? FeatherIntent.PluginType.TYPE_FILTER : 0;
		type |= ( is_sticker == 1 ) ? FeatherIntent.PluginType.TYPE_STICKER : 0;

		out[0] = type | ( ( is_tool == 1 ) ? FeatherIntent.PluginType.TYPE_TOOL : 0 );
	}

	/**
	 * Returns the default {@link FeatherInternalPack} instance used in the SDK
	 *
	 * @return
	 */
	public synchronized FeatherInternalPack getDefault() {
		// Built once, on the first call, and describes the host application itself.
		if ( null == mDefault ) {
			ApplicationInfo info = PackageManagerUtils.getApplicationInfo( getContext().getBaseContext() );

			int[] out = new int[1];
			getPackageInfo( getContext().getBaseContext(), info.packageName, BASENAME, out );
			mDefault = new FeatherInternalPack( new PluginManagerTask.ApplicationType( getContext().getBaseContext().getPackageName(), out[0], info ) );
		}
		return mDefault;
	}

	/**
	 * Interface definition for a callback to be invoked when this
	 * plugin service is updated.
	 *
	 */
	public interface OnUpdateListener {
		/**
		 * Called when all the plugins (stickers,filters) have been updated.
		 * @param data the bundle data with update information
		 */
		public void onUpdate( Bundle data );
	}

	private class PackageNameComparator implements Comparator<String> {

		public PackageNameComparator( String name ) {
			mPackageName = name;
		}

		@Override
		public int compare( String name1, String name2 ) {
			// The host package sorts before every other name, so it always leads the filter list.
			if ( name1.equals( name2 ) ) return 0;
			if ( mPackageName.equals( name1 ) ) return -1;
			if ( mPackageName.equals( name2 ) ) return 1;
			return name1.compareTo( name2 );
		}

		private String mPackageName;
	}

	abstract public class FeatherPack {
		public abstract Drawable getIcon( int pluginType );


		public abstract CharSequence getLabel( int pluginType );


		public abstract String getPackageName();

		public abstract ApplicationInfo getApplicationInfo();

		public abstract boolean isFree();
	};

	public class FeatherExternalPack extends FeatherPack {
		private ExternalPacksTask.ExternalPackage pack;

		public FeatherExternalPack( ExternalPacksTask.ExternalPackage pack ) {
			this.pack = pack;
		}

		@Override
		public boolean isFree() {
			return !pack.needsPurchase;
		}

		@Override
		public ApplicationInfo getApplicationInfo() {
			// External packs are not installed, so there is no ApplicationInfo.
			return null;
		}

		@Override
		public CharSequence getLabel( int pluginType ) {
			return pack.label;
		}

		@Override
		public Drawable getIcon( int pluginType ) {
			return ImageLoader.downloadFromUrl( pack.iconUrl );
		}

		@Override
		public String getPackageName() {
			return pack.packageID;
		}
	}

	public class FeatherInternalPack extends FeatherPack {

		private ApplicationInfo mInfo;
		private PluginManagerTask.ApplicationType type;

		public FeatherInternalPack( PluginManagerTask.ApplicationType type ) {
			this.type = type;
			mInfo = type.info;
		}

		@Override
		public boolean isFree() {
			// Installed packs are always treated as free.
			return true;
		}

		@Override
		public ApplicationInfo getApplicationInfo() {
			return mInfo;
		}

		public PluginManagerTask.ApplicationType getType() {
			return type;
		}

		@Override
		public CharSequence getLabel( int pluginType ) {
			// Returns an empty label, or a null icon below, when pluginType is neither a filter
			// nor a sticker.
			CharSequence label = "";

			if ( FeatherIntent.PluginType.isFilter( pluginType ) ) {
				label = loadFilterPackLabel( mInfo );
			}
			else if ( FeatherIntent.PluginType.isSticker( pluginType ) ) {
				label = loadStickerPackLabel( mInfo );
			}
			return label;
		}

		@Override
		public Drawable getIcon( int pluginType ) {
			Drawable icon = null;

			if ( FeatherIntent.PluginType.isFilter( pluginType ) ) {
				icon = loadFilterPackIcon( mInfo );
			}
			else if ( FeatherIntent.PluginType.isSticker( pluginType ) ) {
				icon = loadStickerPackIcon( mInfo );
			}
			return icon;
		}

		@Override
		public String getPackageName() {
			return mInfo.packageName;
		}
	}
}
