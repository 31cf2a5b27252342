/*
 * Opens offlinemap.db, which has an offlinemap_city table of city id, name and state, and looks
 * rows up by city name. open must be called first, because it creates the helper and handle that
 * queryByCityName and close depend on.
 */
package com.welmemex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OfflineCityDatabase
{
  public static String cityIdColumn = "city_id";
  public static String cityNameColumn = "city_name";
  public static String stateColumn = "d_state";
  private OfflineCityDbHelper dbHelper = null;
  private SQLiteDatabase db = null;
  private Context context = null;

  /**
   * Built during class initialization. The column-name fields above are set first because they
   * appear earlier in the file; moving them below this line would put null into the SQL.
   */
  private static final String createTableSql = "CREATE TABLE offlinemap_city (" + cityIdColumn + " TEXT PRIMARY KEY, " + cityNameColumn + " TEXT, " + stateColumn + " TEXT)";

  public OfflineCityDatabase(Context context)
  {
    this.context = context;
  }

  public final void open()
    throws SQLException
  {
    this.dbHelper = new OfflineCityDbHelper(this.context);
    this.db = this.dbHelper.getWritableDatabase();
  }

  public final void close() {
    this.dbHelper.close();
  }

  public final Cursor queryByCityName(String cityName)
    throws SQLException
  {
    // The where clause spells city_name directly instead of using cityNameColumn, so the two must
    // change together. The columns come back as 0 city_id, 1 city_name, 2 d_state.
    Cursor cursor = this.db.query("offlinemap_city", new String[] { cityIdColumn, cityNameColumn, stateColumn }, "city_name like?", new String[] { cityName }, null, null, null, null);

    if (cursor != null)
      cursor.moveToFirst();
    return cursor;
  }

  private static final class OfflineCityDbHelper extends SQLiteOpenHelper
  {
    OfflineCityDbHelper(Context context)
    {
      super(context, "offlinemap.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
      database.execSQL(OfflineCityDatabase.createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      database.execSQL("DROP TABLE IF EXISTS offlinemap_city");
      database.execSQL(OfflineCityDatabase.createTableSql);
    }
  }
}
