// Stand-in for the set-top box's serial provider (a device): content://com.mpgio.provider.SetMpgioSystem/get_serial
// answers one row with one column, the device's serial. The start and tests register it as the
// device would have it; the app's manifest does not.
package com.mpgio.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

public class SetMpgioSystem extends ContentProvider {
    public static final String AUTHORITY = "com.mpgio.provider.SetMpgioSystem";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/get_serial".equals(uri.getPath())) return null;
        MatrixCursor cursor = new MatrixCursor(new String[]{"serial"});
        cursor.addRow(new Object[]{Build.SERIAL});
        return cursor;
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
