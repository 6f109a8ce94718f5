/*
 * Keeps the boost log in table log of log.db at schema version 1. onCreate builds the table the
 * first time the file is opened, and onUpgrade is empty. getLogCount and deleteFirstRow let a
 * caller trim the log from the oldest end, and addLogData appends a row.
 */
package com.garrizo.lagtvfpsoptimizer.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrizo.lagtvfpsoptimizer.Model.LogData;

/**
 * The SQLite log of boosts, one row each, oldest first by id.
 */
public class DatabaseHelperClass extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "log.db";
    public static final String TABLE_LOG = "log";

    public DatabaseHelperClass(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so free_ram stores a preformatted string such as "Free RAM: 1536.0
        // MB" rather than a number.
        db.execSQL("CREATE TABLE " + TABLE_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date_time TEXT, date TEXT, time TEXT, free_ram TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Number of rows in the log
    public long getLogCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LOG);
    }

    // Deletes the oldest row
    public void deleteFirstRow() {
        // AUTOINCREMENT never reuses ids, so MIN(id) is always the oldest surviving row; on an
        // empty table MIN gives NULL, nothing matches, and no row is deleted.
        getWritableDatabase().delete(TABLE_LOG, "id = (SELECT MIN(id) FROM " + TABLE_LOG + ")", null);
    }

    public void addLogData(LogData logData) {
        ContentValues values = new ContentValues();
        values.put("date_time", logData.dateTime);
        values.put("date", logData.date);
        values.put("time", logData.time);
        values.put("free_ram", logData.freeRam);
        getWritableDatabase().insert(TABLE_LOG, null, values);
    }
}
