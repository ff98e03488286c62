/*
 * Content provider that only answers the getProcessId call, with the pid of the process it runs
 * in; query, type, insert, delete and update requests all return null or 0.
 */
package com.quanetia.android.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

public final class DelegateProvider extends ContentProvider {

    private Bundle handleGetProcessId() {
        Bundle extra = new Bundle();
        extra.putInt(DatabaseUtils.EXTRA_DATABASE_PROCESS_ID, Process.myPid());
        return extra;
    }

    @Override
    public boolean onCreate() {
        // Returning false reports that the provider did not load; call needs no state, so it is
        // unaffected.
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (DatabaseUtils.MEHOD_GET_PROCESS_ID.equals(method)) {
            return handleGetProcessId();
        }

        // Any other method name gets null, which callMethod passes back to its caller.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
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
