/*
 * Keeps rows keyed by date in SQLite, each with a count and a last-updated time stored as text.
 * Callers use checkDate to see whether a date has a row, then insertData to create one or
 * updateCount and updateTime to change it. notifCount and notifTime read the values back. Every
 * method opens its own database handle and closes it before returning.
 */
package com.ixdavio.statussaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "status";
    public static final String TABLE_NAME = "status_table";
    public static final String COL_ID = "id";
    public static final String COL_Counts = "counts";
    public static final String COL_Today_Date = "today_date";
    public static final String COL_Updated_At = "updated_at";
    /**
     * id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; today_date has no unique
     * constraint, so inserting the same date twice leaves two rows.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID + " INTEGER PRIMARY KEY," + COL_Counts + " TEXT," + COL_Today_Date + " TEXT," + COL_Updated_At + " TEXT" + ")";

    public DataBaseHelper(Context context)
    {
        // Schema version 1; raising it makes onUpgrade drop and recreate the table, discarding
        // every stored row.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_TABLE = "DROP TABLE IF EXISTS "+ TABLE_NAME;
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }

    //**************Insert Data***************\\

    public void insertData(String val, String date, String time)
    {
        // Inserts without checking for an existing row, so callers should check checkDate first to
        // keep one row per date.
        SQLiteDatabase db = this.getWritableDatabase();

        //insert data
        ContentValues values = new ContentValues();
        values.put(COL_Counts, val);
        values.put(COL_Today_Date, date);
        values.put(COL_Updated_At, time);


        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public String notifCount(String date)
    {
        // Returns "0" when no row has this date; otherwise the counts text of the first matching
        // row.
        String ns = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_NAME + " Where " + COL_Today_Date + "=?";
        // The date is bound as a query argument rather than concatenated into the SQL.
        Cursor c = db.rawQuery(selectQuery, new String[] {date});
        if (c.moveToFirst()) {
            do {

                if (c.getString(c.getColumnIndex(COL_Today_Date)).equalsIgnoreCase(date)) {
                    ns = c.getString(c.getColumnIndex(COL_Counts));

                    break;
                }

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return ns;
    }

    public String notifTime(String date)
    {
        // As in notifCount, returns "0" when no row has this date, otherwise the first match's
        // updated_at text.
        String ns = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_NAME + " Where " + COL_Today_Date + "=?";
        Cursor c = db.rawQuery(selectQuery, new String[] {date});
        if (c.moveToFirst()) {
            do {

                if (c.getString(c.getColumnIndex(COL_Today_Date)).equalsIgnoreCase(date)) {
                    ns = c.getString(c.getColumnIndex(COL_Updated_At));

                    break;
                }

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return ns;
    }

    //**************Check For Already Exist******************\\

    public Boolean checkDate(String date)
    {
        // The cursor and database are closed on both the found and the not-found paths.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_NAME + " Where " + COL_Today_Date + "=?";
        Cursor c = db.rawQuery(selectQuery, new String[] {date});
        if (c.moveToFirst()) {
            do {

                // Column 2 is today_date, following the column order in CREATE_TABLE.
                if (c.getString(2).equalsIgnoreCase(date)) {
                    c.close();
                    db.close();
                    return true;
                }

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return false;
    }

    public void updateCount(String date, String count)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuee = new ContentValues();
        valuee.put(COL_Counts, count);

        // Updates every row with this date; when none exists nothing changes and no row is
        // created.
        db.update(TABLE_NAME, valuee, COL_Today_Date + " = ?",new String[] {date});
        db.close();
    }

    public void updateTime(String date, String time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuee = new ContentValues();
        valuee.put(COL_Updated_At, time);

        // Like updateCount, this only changes existing rows for the date and never inserts one.
        db.update(TABLE_NAME, valuee, COL_Today_Date + " = ?",new String[] {date});
        db.close();
    }
}
