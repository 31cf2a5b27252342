/*
 * Persists pushed notices in notices.db and returns them as NoticesListBean objects. insertNotice
 * and queryNotices take the same lock. Each opens the helper's writable database, does its work
 * and closes it, so the two never interleave within one instance. Failures are printed, not
 * thrown, and leave -1 or a possibly partial list.
 */
package com.welmemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmemex.loopj.http.dao.NoticesListBean;

import java.util.ArrayList;
import java.util.List;

public final class NoticesDatabase extends SQLiteOpenHelper
{
  public NoticesDatabase(Context context)
  {
    super(context, dbName, null, dbVersion);
  }
  /**
   * The table and column names are public, non-final statics read whenever SQL is built. Changing
   * one at runtime alters later statements but not a table that already exists.
   */
  public static String dbName = "notices.db";
  public static String tableName = "notices_tab";
  public static String titleColumn = "notices_title";
  public static String contentColumn = "notices_content";
  public static String typeColumn = "notices_type";
  public static String customContentColumn = "notices_custom_content";
  public static String timeColumn = "notices_time";
  public static int dbVersion = 1;
  /**
   * This zero-length array serves only as a monitor. Separate NoticesDatabase instances each have
   * their own and do not block one another.
   */
  private final byte[] lock = new byte[0];

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    String str = " create table if not exists ";

    str = str + tableName + " ( _id  integer primary key autoincrement, " + typeColumn + " INTEGER, " + titleColumn + " text, " + contentColumn + " text, " + customContentColumn + " text, " + timeColumn + " text ); ";

    database.execSQL(str);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // Only a real version increase drops the table, which loses every stored notice before the
    // table is recreated empty.
    if (newVersion > oldVersion)
    {
      database.execSQL(" drop table if exists " + tableName);

      onCreate(database);
    }
  }

  public final long insertNotice(int type, String title, String content, String customContent, String time)
  {
    synchronized (this.lock) {
      long rowId = -1L;
      SQLiteDatabase database = null;
      try {
        database = getWritableDatabase();
        if (database != null) {
          ContentValues values = new ContentValues();
          values.put(typeColumn, Integer.valueOf(type));
          values.put(titleColumn, title);
          values.put(contentColumn, content);
          values.put(customContentColumn, customContent);
          values.put(timeColumn, time);
          // No _id is supplied and no other column is unique, so replace always adds a new row.
          // rowId stays -1 if the database is null or an exception occurs.
          rowId = database.replace(tableName, null, values);
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      } finally {
        if (database != null) {
          database.close();
        }
      }
      return rowId;
    }
  }

  public final List<NoticesListBean> queryNotices()
  {
    SQLiteDatabase database = null;
    List<NoticesListBean> list = new ArrayList<NoticesListBean>();
    synchronized (this.lock) {
      Cursor cursor = null;
      try {
        database = getWritableDatabase();
        if (database != null) {
          // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
          cursor = database.query(tableName, null, null, null, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            do {
              String title = cursor.getString(cursor.getColumnIndex(titleColumn));
              String content = cursor.getString(cursor.getColumnIndex(contentColumn));
              String customContent = cursor.getString(cursor.getColumnIndex(customContentColumn));
              int type = cursor.getInt(cursor.getColumnIndex(typeColumn));
              String time = cursor.getString(cursor.getColumnIndex(timeColumn));
              String record = "\u63a8\u9001\u7684\u6d88\u606f\u8bb0\u5f55 \uff1a" + title + ";" + content + ";" + customContent + ";" + type + ";" + time;
              list.add(new NoticesListBean(type, title, content, customContent, time));
            } while (cursor.moveToNext());
          }
        }
      } catch (Exception exception) {
        // Rows read before an exception stay in the list. For example, if reading the third row
        // fails, the caller gets the first two.
        exception.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (database != null) {
          database.close();
        }
      }
    }
    return list;
  }
}
