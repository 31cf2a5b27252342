/*
 * Stores rows of userKey, userSecret, weibo_id and weiboname in weibo.db, one per userKey. It can
 * insert, clear all, list all and look up by weibo_id. open must come first, because it creates
 * the helper and writable handle every other method uses, and close releases it.
 */
package com.welmemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WeiboDatabase
{
  private WeiboDbHelper dbHelper = null;
  private SQLiteDatabase db = null;
  private Context context = null;

  public WeiboDatabase(Context context)
  {
    this.context = context;
  }

  public final void open()
    throws SQLException
  {
    this.dbHelper = new WeiboDbHelper(this.context);
    this.db = this.dbHelper.getWritableDatabase();
  }

  public final void close() {
    this.dbHelper.close();
  }

  public final long insertWeibo(String userKey, String userSecret, String weiboId, String weiboName)
  {
    ContentValues values = new ContentValues();
    values.put("userKey", userKey);
    values.put("userSecret", userSecret);
    values.put("weibo_id", weiboId);
    values.put("weiboname", weiboName);
    // userKey is the primary key, so inserting an existing key returns -1 and leaves the stored
    // row unchanged.
    return this.db.insert("weibo", null, values);
  }

  public final boolean clearWeibo()
  {
    return this.db.delete("weibo", null, null) > 0;
  }

  public final Cursor queryAllAccounts()
  {
    // Unlike queryByWeiboId, this cursor is not moved, so callers start with moveToFirst or
    // moveToNext. The columns are 0 userKey, 1 userSecret, 2 weibo_id, 3 weiboname.
    return this.db.query("weibo", new String[] { "userKey", "userSecret", "weibo_id", "weiboname" }, null, null, null, null, null);
  }

  public final Cursor queryByWeiboId(String weiboId)
    throws SQLException
  {
    // weibo_id has no unique constraint, so several rows can match. The cursor is placed on the
    // first match and is empty when none match.
    Cursor cursor = this.db.query(true, "weibo", new String[] { "userKey", "userSecret", "weibo_id", "weiboname" }, "weibo_id like?", new String[] { weiboId }, null, null, null, null);

    if (cursor != null)
      cursor.moveToFirst();
    return cursor;
  }

  private static final class WeiboDbHelper extends SQLiteOpenHelper
  {
    WeiboDbHelper(Context context)
    {
      super(context, "weibo.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
      database.execSQL("CREATE TABLE weibo(userKey TEXT PRIMARY KEY , userSecret TEXT,weibo_id TEXT,weiboname TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      database.execSQL("DROP TABLE IF EXISTS weibo");
      database.execSQL("CREATE TABLE weibo(userKey TEXT PRIMARY KEY , userSecret TEXT,weibo_id TEXT,weiboname TEXT)");
    }
  }
}
