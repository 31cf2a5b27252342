/*
 * Stores login rows in the logintable of yimeishow.db and reads them back by id. These rows hold
 * id, username, password and profile fields. open must run before any other call, because it
 * creates the helper and the writable handle that the other methods use. close releases the
 * helper.
 */
package com.welmemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LoginDatabase
{
  private LoginDbHelper dbHelper = null;
  private SQLiteDatabase db = null;
  private Context context = null;

  public LoginDatabase(Context context)
  {
    this.context = context;
  }

  public final void open()
    throws SQLException
  {
    this.dbHelper = new LoginDbHelper(this.context);
    this.db = this.dbHelper.getWritableDatabase();
  }

  public final void close() {
    this.dbHelper.close();
  }

  public final boolean clearLogin()
  {
    // With a null where clause, delete removes every row and returns the count. true means at
    // least one row was removed, and false means the table was already empty.
    return this.db.delete("logintable", null, null) > 0;
  }

  public final long insertLogin(String id, String username, String password, String nickname, String email, String birth, String phone, String headPic, String sign, String sex)
  {
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("username", username);
    values.put("password", password);
    values.put("nickname", nickname);
    values.put("email", email);
    values.put("birth", birth);
    values.put("phone", phone);
    values.put("head_pic", headPic);
    values.put("sign", sign);
    values.put("sex", sex);
    // Returns the new rowid, or -1 when the insert fails, for example when a row with the same id
    // already exists.
    return this.db.insert("logintable", null, values);
  }

  public final Cursor queryLogin(String id)
    throws SQLException
  {
    // LIKE treats % and _ in id as wildcards. The columns come back as 0 nickname, 1 sign, 2
    // head_pic.
    Cursor cursor = this.db.query("logintable", new String[] { "nickname", "sign", "head_pic" }, "id like?", new String[] { id }, null, null, null, null);
    // With no match, the cursor stays empty and moveToFirst returns false. Callers must check
    // before reading, and must close the cursor.
    if (cursor != null)
      cursor.moveToFirst();
    return cursor;
  }

  /**
   * The row of a token for the "me" page: nickname, username, head_pic.
   */
  public final Cursor queryUser(String id)
    throws SQLException
  {
    // Same lookup as queryLogin, but the columns are 0 nickname, 1 username, 2 head_pic.
    Cursor cursor = this.db.query("logintable", new String[] { "nickname", "username", "head_pic" }, "id like?", new String[] { id }, null, null, null, null);
    if (cursor != null)
      cursor.moveToFirst();
    return cursor;
  }

  private static final class LoginDbHelper extends SQLiteOpenHelper
  {
    LoginDbHelper(Context context)
    {
      super(context, "yimeishow.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
      database.execSQL("CREATE TABLE logintable(id TEXT PRIMARY KEY , username TEXT,password TEXT,nickname TEXT,email TEXT,birth TEXT,phone TEXT,head_pic TEXT,sign TEXT,sex TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      database.execSQL("DROP TABLE IF EXISTS logintable");
      database.execSQL("CREATE TABLE logintable(id TEXT PRIMARY KEY , username TEXT,password TEXT,nickname TEXT,email TEXT,birth TEXT,phone TEXT,head_pic TEXT,sign TEXT,sex TEXT)");
    }
  }
}
