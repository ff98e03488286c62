/*
 * Context wrapper that places database files in a given directory instead of the app's default
 * database folder. It falls back to the default when no directory was given or the file cannot be
 * created there.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class OrmLiteDatabaseContext extends ContextWrapper {

    private String dbDir;

    public OrmLiteDatabaseContext(Context base, String databaseDir) {
        super(base);
        dbDir = databaseDir;
    }

    public OrmLiteDatabaseContext(Context base) {
        super(base);
        dbDir = null;
    }

    @Override
    public File getDatabasePath(String name) {
        if (TextUtils.isEmpty(dbDir)) {
            return super.getDatabasePath(name);
        }
        File dirFile = new File(dbDir);
        // mkdirs failures are not checked here; they show up when createNewFile fails below.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        boolean isFileCreateSuccess = false;
        File dbFile = new File(dirFile, name);

        if (!dbFile.exists()) {
            try {
                // Creates an empty file so the path exists before SQLite opens it.
                isFileCreateSuccess = dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuccess = true;
        }

        if (isFileCreateSuccess) {
            return dbFile;
        } else {
            // Clearing dbDir makes this call and every later call on this instance use the default
            // location.
            dbDir = null;
            return super.getDatabasePath(name);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory
            factory) {
        if (TextUtils.isEmpty(dbDir)) {
            return super.openOrCreateDatabase(name, mode, factory);
        }
        // With a custom directory the database is opened directly at that file; mode and the given
        // factory are not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        if (TextUtils.isEmpty(dbDir)) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
        // As above; the error handler is not passed on either.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
