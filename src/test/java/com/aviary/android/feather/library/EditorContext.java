/*
 * Services are made by reflection and cached per class until cancel(). The toolbar methods act on
 * the activity's title, and the rest answer from the activity, the network state or the runtime.
 * rows and waitFor are test helpers: tests call rows inside a waitFor condition while
 * Robolectric's main looper is pumped.
 */
package com.aviary.android.feather.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.services.EffectContext;
import com.aviary.android.feather.library.services.drag.DragLayer;
import com.aviary.android.feather.library.utils.IDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The caller's part of the image-editing library: an EffectContext over an Activity. It builds each
 * service once, on first request, and puts a DragLayer as the activity's content.
 */
public class EditorContext implements EffectContext {

	private final Activity mActivity;
	private final DragLayer mDragLayer;
	private final Map<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();
	private EffectEntry mCurrentEffect;
	/**
	 * Captured at construction so restoreToolbarTitle can undo setToolbarTitle.
	 */
	private CharSequence mTitle;

	public EditorContext( Activity activity ) {
		mActivity = activity;
		mTitle = activity.getTitle();
		mDragLayer = new DragLayer( activity );
		activity.setContentView( mDragLayer );
	}

	/**
	 * Synchronized so that two threads asking for the same class share one instance.
	 */
	@Override
	public synchronized <T> T getService( Class<T> clazz ) {
		Object service = mServices.get( clazz );
		if ( service == null ) {
			try {
				// Every service class needs a public constructor taking an EffectContext; without
				// one the caller gets an IllegalArgumentException carrying the class name.
				service = clazz.getConstructor( EffectContext.class ).newInstance( this );
			} catch ( ReflectiveOperationException e ) {
				throw new IllegalArgumentException( clazz.getName(), e );
			}
			mServices.put( clazz, service );
		}
		return clazz.cast( service );
	}

	public void setCurrentEffect( EffectEntry effect ) {
		mCurrentEffect = effect;
	}

	@Override
	public EffectEntry getCurrentEffect() {
		return mCurrentEffect;
	}

	@Override
	public Context getBaseContext() {
		return mActivity;
	}

	@Override
	public Activity getBaseActivity() {
		return mActivity;
	}

	/** Disposes the services built so far; the next request builds them anew. */
	@Override
	public synchronized void cancel() {
		// Every cached service must implement IDisposable, or the cast fails.
		for ( Object service : mServices.values() ) {
			( (IDisposable) service ).dispose();
		}
		mServices.clear();
	}

	@Override
	public int getApplicationMaxMemory() {
		// Converts bytes to whole MiB, truncated: a 268435456-byte limit gives 256.
		return (int) ( Runtime.getRuntime().maxMemory() / 1048576 );
	}

	@Override
	public Matrix getCurrentImageViewMatrix() {
		// Always a fresh identity matrix.
		return new Matrix();
	}

	@Override
	public void downloadPlugin( String name, int requestCode ) {
		mActivity.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + name ) ), requestCode );
	}

	@Override
	public boolean isConnectedOrConnecting() {
		NetworkInfo info = ( (ConnectivityManager) mActivity.getSystemService( Context.CONNECTIVITY_SERVICE ) ).getActiveNetworkInfo();
		// With no active network the result is null, which counts as not connected.
		return info != null && info.isConnectedOrConnecting();
	}

	@Override
	public void setToolbarTitle( CharSequence title ) {
		mActivity.setTitle( title );
	}

	@Override
	public void setToolbarTitle( int res ) {
		mActivity.setTitle( res );
	}

	@Override
	public void restoreToolbarTitle() {
		mActivity.setTitle( mTitle );
	}

	@Override
	public void runOnUiThread( Runnable runnable ) {
		mActivity.runOnUiThread( runnable );
	}

	@Override
	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	/** The rows at uri, each as "column=value, ...". */
	public static List<String> rows( Context context, Uri uri ) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query( uri, null, null, null, null );
		while ( cursor.moveToNext() ) {
			StringBuilder row = new StringBuilder();
			for ( int i = 0; i < cursor.getColumnCount(); i++ ) {
				// Columns are joined as name=value pairs after a separator, so a row reads like
				// a=1, b=x; a null column prints as null.
				row.append( i == 0 ? "" : ", " ).append( cursor.getColumnName( i ) ).append( '=' ).append( cursor.getString( i ) );
			}
			rows.add( row.toString() );
		}
		cursor.close();
		return rows;
	}

	/** Lets the main looper and the services' threads run until the condition holds (false after ms). */
	public static boolean waitFor( BooleanSupplier condition, long ms ) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while ( !condition.getAsBoolean() ) {
			// The condition is checked before the clock, so a condition that already holds returns
			// true even with ms of 0.
			if ( System.currentTimeMillis() > end ) return false;
			// Runs the tasks queued on the paused main looper so callbacks posted there fire; the
			// sleep gives background threads time to progress.
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		return true;
	}
}
