/*
 * Handles image setup on one background HandlerThread, so posted tasks run one at a time, in the
 * order they were posted. load inserts a session row holding the image uri. It then reads the
 * image bounds and EXIF orientation. A nonzero orientation becomes a rotate action, which execute
 * encodes as JSON and stores in a row tied to the session's _id. replace deletes the session's
 * action rows before loading again. start must run before any method that uses mServiceHandler,
 * because the handler is only created there.
 */
package com.aviary.android.feather.library.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.JSONWriter;
import com.aviary.android.feather.library.moa.MoaAction;
import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaHD;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.ExifUtils;
import com.aviary.android.feather.library.utils.IOUtils;
import com.aviary.android.feather.library.utils.ImageLoader;

import org.json.JSONException;

public final class HiResService extends EffectContextService {

	public static final int getManagedMaxHighResolutionImageSize() {
		return MoaHD.getImageMaxSize();
	}

	public static final void manageHiResSize( int[] data ) {
		manageHiResSize( data, getManagedMaxHighResolutionImageSize() );
	}

	/**
	 * Scales both sides by one ratio so the longer side equals maxSize, truncating toward zero.
	 * Example: {4000, 3000} with maxSize 2000 gives ratio 2.0 and {2000, 1500}. Sizes already
	 * within maxSize are left unchanged.
	 */
	public static final void manageHiResSize( int[] data, int maxSize ) {
		int current_max = Math.max( data[0], data[1] );

		if ( current_max > maxSize ) {
			float ratio = (float) current_max / (float) ( maxSize );
			int width = (int) ( (float) data[0] / ratio );
			int height = (int) ( (float) data[1] / ratio );

			data[0] = width;
			data[1] = height;
		}
	}

	private InternalHandler mServiceHandler;
	private volatile Looper mServiceLooper;
	private boolean running;

	private HandlerThread thread = new HandlerThread( "Service[hiresService]", Process.THREAD_PRIORITY_BACKGROUND );

	public HiResService( EffectContext context ) {
		super( context );
		// The thread is started here because HandlerThread.getLooper in start() returns null for a
		// thread that is not alive.
		thread.start();
	}

	public final void start() {
		if ( !running ) {
			mServiceLooper = thread.getLooper();
			mServiceHandler = new InternalHandler( mServiceLooper );
			running = true;
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
		// Looper.quit drops any tasks still queued, so posted loads or executes that have not run
		// yet are lost.
		mServiceLooper.quit();
	}

	public final void sendMessage( Message msg ) {
		mServiceHandler.sendMessage( msg );
	}

	public final Message obtainMessage() {
		return mServiceHandler.obtainMessage();
	}

	public final Message obtainMessage( int what ) {
		return mServiceHandler.obtainMessage( what );
	}

	@Override
	public final void dispose() {
		stop();
	}

	public final void load( final String session, final String id, final Uri uri ) {

		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				// insert new session
				ContentValues cv = new ContentValues();
				cv.put( "file_name", uri.toString() );

				// The session row must exist before execute runs, because execute looks up the
				// session's _id by querying this same uri.
				Uri baseUri = FeatherContentProvider.SessionsDbColumns.getContentUri( session );
				getContext().getBaseContext().getContentResolver().insert( baseUri, cv );

				handleFile( session, id, uri );

			}
		} );
	}

	public final void replace( final String session, final String id, final Uri uri ) {

		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				Uri baseUri = FeatherContentProvider.ActionsDbColumns.getContentUri( session );
				getContext().getBaseContext().getContentResolver().delete( baseUri, null, null );
				// load posts a new task instead of running inline, so the reload starts only after
				// this deletion task has finished.
				load( session, id, uri );
			}
		} );
	}

	public final void execute( final String session, final String id, final MoaActionList actions ) {
		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {

				Context context = getContext().getBaseContext();
				Cursor cursor = null;
				long sessionId = -1;
				Uri baseUri = FeatherContentProvider.SessionsDbColumns.getContentUri( session );

				cursor = context.getContentResolver().query( baseUri, null, null, null, null );

				if ( null != cursor ) {
					// Only the first row is read; its _id becomes the key for the stored actions.
					if ( cursor.moveToFirst() ) {
						int idx = cursor.getColumnIndex( "_id" );

						if ( idx >= 0 ) {
							sessionId = cursor.getLong( idx );
						}
					}
					cursor.close();
				}

				// With no session row or no _id column, nothing is stored.
				if ( sessionId < 0 ) {
					if ( LoggerFactory.LOG_ENABLED ) {
						logger.error( "cannot find id for session " + session );
					}
					return;
				}

				CharSequence actionsJson = null;
				try {
					actionsJson = JSONWriter.encode( actions, MoaActionFactory.metadata() );
				}
				catch ( JSONException e ) {
					e.printStackTrace();
					if ( LoggerFactory.LOG_ENABLED ) {
						logger.error( e.toString() );
					}
					return;
				}
				// A null encoding also stores nothing.
				if ( null == actionsJson ) return;

				// save the new actions
				ContentValues cv = new ContentValues();
				cv.put( "actions", actionsJson.toString() );
				cv.put( "session_id", sessionId );

				baseUri = FeatherContentProvider.ActionsDbColumns.getContentUri( sessionId );
				context.getContentResolver().insert( baseUri, cv );
			}
		} );
	}

	/**
	 * Reads the image bounds and orientation and stores a rotation action when needed
	 * @param session
	 * @param id
	 * @param uri
	 */
	private void handleFile( String session, String id, Uri uri ) {
		if ( LoggerFactory.LOG_ENABLED ) {
			logger.info( "handleFile: " + uri + ", file: " + uri );
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding fills only outWidth and outHeight and loads no
		// pixels.
		options.inJustDecodeBounds = true;

		String filePath = ImageLoader.getRealFilePath( getContext().getBaseContext(), uri );

		if ( null != filePath ) {
			BitmapFactory.decodeFile( filePath, options );
		}
		else {
			ParcelFileDescriptor pfd = null;
			try {
				pfd = getContext().getBaseContext().getContentResolver().openFileDescriptor( uri, "r" );
				// With no file path and no descriptor, the method returns before reading
				// orientation, so no rotation is recorded.
				if ( null == pfd ) return;
			} catch ( Exception e ) {
				if ( LoggerFactory.LOG_ENABLED ) {
					logger.error( e.getMessage() );
				}
				e.printStackTrace();
				return;
			}
			BitmapFactory.decodeFileDescriptor( pfd.getFileDescriptor(), null, options );
			IOUtils.closeSilently( pfd );
		}

		int orientation = ExifUtils.getExifOrientation( getContext().getBaseContext(), uri );
		
		int width, height;

		// At 90 or 270 degrees the displayed image is turned on its side, so the decoded width and
		// height are swapped. Example: a 3000x4000 decode at 90 is treated as 4000 wide and 3000
		// high.
		if ( orientation == 90 || orientation == 270 ) {
			width = options.outHeight;
			height = options.outWidth;
		}
		else {
			width = options.outWidth;
			height = options.outHeight;
		}

		int max = Math.max( width, height );

		if ( LoggerFactory.LOG_ENABLED ) {
			logger.log( "image max size: " + max );
		}

		MoaActionList actions = MoaActionFactory.actionList();

		// Every nonzero orientation becomes one rotate90 action whose angle is the raw EXIF value,
		// such as 180 or 270.
		if ( orientation != 0 ) {
			MoaAction rotateAction = MoaActionFactory.action( "rotate90" );
			rotateAction.setValue( "angle", orientation );
			actions.add( rotateAction );
		}

		if ( actions.size() > 0 ) {
			// execute posts its own task, which runs after the current load task, by then the
			// session row has been inserted.
			execute( session, id, actions );
		}
	}

	private final class InternalHandler extends Handler {

		public InternalHandler( Looper looper ) {
			super( looper );
		}

		@Override
		public final void handleMessage( Message msg ) {
			// The default Handler does nothing with a plain message, so only runnables passed to
			// post, or messages carrying a callback, do work here.
			super.handleMessage( msg );
		}
	}

}
