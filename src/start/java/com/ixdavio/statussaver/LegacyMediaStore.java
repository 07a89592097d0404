package com.ixdavio.statussaver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * A stand-in for the device's media store of the app's time (Android 10 with legacy storage): it
 * takes a file's _data, which Robolectric's own media store refuses, and keeps no rows.
 */
public class LegacyMediaStore extends ContentProvider {

    public static void register() {
        // Registered under MediaStore.AUTHORITY, so every MediaStore uri reaches this provider.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null cursor reads as "no row", so GetDownloadedStatuses gives every saved file the id
        // -1.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert reports row 1, though nothing is kept.
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
