/*
 * Stand-in for the GhostRacer app's track provider (authority com.bravetheskies.ghostracer), which
 * can't be had here: tracks and their points in SQLite, queried and inserted as asked, with a change
 * notified on each inserted row. A run registers it with Robolectric.setupContentProvider.
 */
package com.bravetheskies.ghostracer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TrackProvider extends ContentProvider {
    public static final String AUTHORITY = "com.bravetheskies.ghostracer";
    private static final String[] TABLES = {"tracks", "trackpoints"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], i);
        }
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE trackpoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "key INTEGER, latitude REAL, longitude REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The stand-in takes inserts only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The stand-in takes inserts only");
    }
}
