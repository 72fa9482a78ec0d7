package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the phone's media store (authority "media"), which is not rebuilt here. It keeps
 * an images table in memory as shared storage had it up to Android 9: a query by "_data=?" finds
 * a row by its path, and an insert adds a row with a fresh id. Tests register it under "media",
 * since Robolectric's own media provider refuses rows that set _data.
 */
public class MediaStoreStandIn extends ContentProvider {

    // Row ids are the list's positions plus one.
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[] { BaseColumns._ID });
        int id = paths.indexOf(selectionArgs[0]) + 1;
        if (id > 0) {
            rows.addRow(new Object[] { id });
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
