/*
 * Declares the SQLite schema for two brand tables in a private helper. The outer class only keeps
 * the Context it is given.
 */
package com.welmemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BrandDatabase
{
  private BrandDbHelper dbHelper = null;
  private SQLiteDatabase db = null;
  private Context context = null;

  public BrandDatabase(Context context)
  {
    this.context = context;
  }

  private static final class BrandDbHelper extends SQLiteOpenHelper
  {
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
      // brand_host_new has no primary key, so rows with the same brandid can coexist.
      // brand_all_new rejects a second all_brandid. Every column is TEXT, including coordinates
      // and distance.
      db.execSQL("CREATE TABLE IF NOT EXISTS brand_host_new(  brandid TEXT, brandcolor TEXT, name TEXT, follow TEXT, brand_logo TEXT,  cname TEXT,  aliasname TEXT,  lat TEXT,  lng TEXT, distance TEXT)");
      db.execSQL("CREATE TABLE IF NOT EXISTS brand_all_new ( all_brandid TEXT PRIMARY KEY,  all_brandcolor TEXT,all_name TEXT,all_follow TEXT, all_brand_logo TEXT, all_cname TEXT, all_aliasname TEXT, all_lat TEXT, all_lng TEXT,all_distance TEXT, all_myfollow TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      db.execSQL("DROP TABLE IF EXISTS notes");
      // onCreate uses IF NOT EXISTS, so this leaves both brand tables and their rows in place.
      onCreate(db);
    }

    protected BrandDbHelper()
    {
      super(null, null, 0, null);
    }
  }
}
