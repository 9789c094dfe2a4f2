/*
 * Lets the media players open extracted bundle files through content URIs built from
 * getContentUriBase plus a file name. openFile is the only operation that does anything, and it
 * maps each URI straight onto the folder from Z2AndroidAppInfo. query, getType, insert, delete and
 * update answer null or 0, so the provider offers nothing to list or change.
 */
package com.peltania.z2common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files of the extracted bundle asset folder, read-only, to the media players: the media
 * server can't read the app's private files itself. A URI names the file by its last path segment.
 */
public class Z2AndroidContentProvider extends ContentProvider {

    /**
     * "content://<authority>/", the authority being the package name plus ".provider" as the
     * manifest declares it.
     */
    public static String getContentUriBase() {
        return "content://" + Z2AndroidAppInfo.getPackageName() + ".provider/";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Earlier segments are ignored, so "sub/a.ogg" after the base opens "a.ogg" in the folder.
        // A missing file makes ParcelFileDescriptor.open throw FileNotFoundException back to the
        // caller.
        File file = new File(Z2AndroidAppInfo.getExtractedBundleAssetDirectory(), uri.getLastPathSegment());
        // The mode the caller asks for is not read; every descriptor opens read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // There is no state to prepare; true tells Android the provider is ready.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There are no rows to query, so no cursor is returned.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
