/*
 * Keeps a VIP flag in a local SQLite table, boyvip: onCreate builds the table the first time the
 * database file is opened, setVip inserts a row through the writable database, and isVip reports
 * true as soon as the table holds any row. onUpgrade leaves the table as it is when the version
 * changes.
 */
package boy.app.hexie.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DateBaseHelper extends SQLiteOpenHelper {

  final String TABLE_NAME = "boyvip";

  final String CREATE_TABLE_SQL =
      "create table " + TABLE_NAME + "(id integer, isvip)";

  public DateBaseHelper(Context context, String name, int version) {
    super(context, name, null, version);
  }

  public DateBaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  private void insertData() {
    SQLiteDatabase db = getWritableDatabase();
    // Each call adds one more row with id 1 and "yes"; repeated calls pile up duplicates, which
    // does not change what isVip returns.
    db.execSQL("insert into " + TABLE_NAME + " values(1 , ?)",
        new String[]{"yes"});
  }

  public void setVip() {
    insertData();
  }


  /**
   * Any row in the table marks the user as VIP.
   */
  public boolean isVip() {
    boolean is_vip = false;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
    // On a new cursor, moveToNext moves to the first row, so it is false only when the table is
    // empty.
    if (cursor.moveToNext()){
      is_vip = true;
      cursor.close();
    }else {
      is_vip = false;
      cursor.close();
    }
    return is_vip;
  }
}
