package com.aviary.android.feather.library.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Part of the image-editing library (outside code, written here from its callers): the store of
 * edit sessions and the actions recorded in each, in a SQLite database of the host app. A session
 * is one row per session key (loading a new image into a session changes its file_name); the
 * actions of a session are reached by its key or by its row id.
 */
public class FeatherContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.aviary.android.feather.library.providers.FeatherContentProvider";

	/** content://AUTHORITY/sessions/[key] */
	public static final class SessionsDbColumns implements BaseColumns {
		public static final String TABLE = "sessions";
		/** the caller's session key */
		public static final String SESSION_ID = "session_id";
		public static final String FILE_NAME = "file_name";

		public static Uri getContentUri( String session ) {
			return Uri.parse( "content://" + AUTHORITY + "/sessions/" + Uri.encode( session ) );
		}
	}

	/** content://AUTHORITY/sessions/[key]/actions and content://AUTHORITY/actions/[session row id] */
	public static final class ActionsDbColumns implements BaseColumns {
		public static final String TABLE = "actions";
		/** the row id of the session */
		public static final String SESSION_ID = "session_id";
		/** the action list JSON */
		public static final String ACTIONS = "actions";

		public static Uri getContentUri( String session ) {
			return Uri.withAppendedPath( SessionsDbColumns.getContentUri( session ), "actions" );
		}

		public static Uri getContentUri( long sessionRowId ) {
			return Uri.parse( "content://" + AUTHORITY + "/actions/" + sessionRowId );
		}
	}

	static final int SESSION = 1, SESSION_ACTIONS = 2, ACTIONS = 3;
	static final UriMatcher sMatcher = new UriMatcher( UriMatcher.NO_MATCH );
	static {
		sMatcher.addURI( AUTHORITY, "sessions/*", SESSION );
		sMatcher.addURI( AUTHORITY, "sessions/*/actions", SESSION_ACTIONS );
		sMatcher.addURI( AUTHORITY, "actions/#", ACTIONS );
	}

	static final String ACTIONS_OF_KEY = ActionsDbColumns.SESSION_ID + " IN (SELECT " + SessionsDbColumns._ID + " FROM " + SessionsDbColumns.TABLE
			+ " WHERE " + SessionsDbColumns.SESSION_ID + "=?)";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper( getContext() );
		return true;
	}

	@Override
	public String getType( Uri uri ) {
		switch ( sMatcher.match( uri ) ) {
			case SESSION:
				return "vnd.android.cursor.item/vnd.feather.session";
			case SESSION_ACTIONS:
			case ACTIONS:
				return "vnd.android.cursor.dir/vnd.feather.action";
		}
		return null;
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
		String table = sMatcher.match( uri ) == SESSION ? SessionsDbColumns.TABLE : ActionsDbColumns.TABLE;
		String[] where = where( uri );
		Cursor cursor = mHelper.getReadableDatabase().query( table, projection, and( where[0], selection ), args( where[1], selectionArgs ), null,
				null, sortOrder != null ? sortOrder : BaseColumns._ID );
		cursor.setNotificationUri( getContext().getContentResolver(), uri );
		return cursor;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String key = uri.getPathSegments().get( 1 );
		long id;
		switch ( sMatcher.match( uri ) ) {
			case SESSION:
				ContentValues cv = new ContentValues( values );
				cv.put( SessionsDbColumns.SESSION_ID, key );
				String[] args = { key };
				if ( db.update( SessionsDbColumns.TABLE, cv, SessionsDbColumns.SESSION_ID + "=?", args ) > 0 ) {
					Cursor c = db.query( SessionsDbColumns.TABLE, new String[] { SessionsDbColumns._ID }, SessionsDbColumns.SESSION_ID + "=?", args,
							null, null, null );
					c.moveToFirst();
					id = c.getLong( 0 );
					c.close();
				} else {
					id = db.insert( SessionsDbColumns.TABLE, null, cv );
				}
				break;
			case ACTIONS:
				cv = new ContentValues( values );
				cv.put( ActionsDbColumns.SESSION_ID, Long.parseLong( key ) );
				id = db.insert( ActionsDbColumns.TABLE, null, cv );
				break;
			default:
				throw new IllegalArgumentException( "insert: " + uri );
		}
		getContext().getContentResolver().notifyChange( uri, null );
		return id < 0 ? null : ContentUris.withAppendedId( uri, id );
	}

	/** Deleting a session deletes its actions too. */
	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String[] where = where( uri );
		int count;
		if ( sMatcher.match( uri ) == SESSION ) {
			db.delete( ActionsDbColumns.TABLE, ACTIONS_OF_KEY, new String[] { where[1] } );
			count = db.delete( SessionsDbColumns.TABLE, and( where[0], selection ), args( where[1], selectionArgs ) );
		} else {
			count = db.delete( ActionsDbColumns.TABLE, and( where[0], selection ), args( where[1], selectionArgs ) );
		}
		getContext().getContentResolver().notifyChange( uri, null );
		return count;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
		throw new UnsupportedOperationException( "update: " + uri );
	}

	/** The rows uri names: { where clause, its one argument } */
	static String[] where( Uri uri ) {
		String key = uri.getPathSegments().get( 1 );
		switch ( sMatcher.match( uri ) ) {
			case SESSION:
				return new String[] { SessionsDbColumns.SESSION_ID + "=?", key };
			case SESSION_ACTIONS:
				return new String[] { ACTIONS_OF_KEY, key };
			case ACTIONS:
				return new String[] { ActionsDbColumns.SESSION_ID + "=?", key };
		}
		throw new IllegalArgumentException( "unknown uri: " + uri );
	}

	static String and( String where, String selection ) {
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	static String[] args( String arg, String[] selectionArgs ) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = arg;
		if ( n > 0 ) System.arraycopy( selectionArgs, 0, all, 1, n );
		return all;
	}

	static class DbHelper extends SQLiteOpenHelper {

		DbHelper( Context context ) {
			super( context, "feather.db", null, 1 );
		}

		@Override
		public void onCreate( SQLiteDatabase db ) {
			db.execSQL( "CREATE TABLE " + SessionsDbColumns.TABLE + " (" + SessionsDbColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SessionsDbColumns.SESSION_ID + " TEXT UNIQUE, " + SessionsDbColumns.FILE_NAME + " TEXT)" );
			db.execSQL( "CREATE TABLE " + ActionsDbColumns.TABLE + " (" + ActionsDbColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ActionsDbColumns.SESSION_ID + " INTEGER, " + ActionsDbColumns.ACTIONS + " TEXT)" );
		}

		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {}
	}
}
