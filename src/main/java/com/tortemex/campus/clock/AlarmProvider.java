/*
 * Stores alarms in an SQLite table and serves them as a content provider. A URI with more than one
 * path segment addresses a single row by _id, replacing any caller selection; otherwise the
 * caller's selection applies. Inserts, updates and deletes notify observers of the URI so open
 * cursors can refresh.
 */
package com.tortemex.campus.clock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 闹钟表 alarms：content://com.tortemex.campus.clock/alarm 是全部，.../alarm/ID 是一条
 */
public class AlarmProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tortemex.campus.clock";
    private static final String TABLE = "alarms";

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The database file is alarms.db at version 1, and onUpgrade does nothing.
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names must match Alarm.Columns, because Alarm reads and Alarms writes rows by
            // those names.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, "
                    + "minutes INTEGER, daysofweek INTEGER, year INTEGER, month INTEGER, day INTEGER, "
                    + "enabled INTEGER, course TEXT, addr TEXT, teacher TEXT, remark TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the database only on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** 带 ID 的地址只取这一条，条件用参数传 */
    private static String where(Uri uri, String selection) {
        // For .../alarm/5 the segments are "alarm" and "5", so the clause becomes "_id=?" with
        // argument "5" and the caller's selection is dropped.
        return uri.getPathSegments().size() > 1 ? Alarm.Columns._ID + "=?" : selection;
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        return uri.getPathSegments().size() > 1 ? new String[] { uri.getLastPathSegment() } : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Registers the cursor for change notices on this URI, which the write methods send.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row can't be inserted, and that value is
        // appended to the returned URI as is.
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        Uri newUri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
