/*
 * Keeps one process-wide helper for settings.db at version 1, whose only table maps Option and is
 * seeded with Option.createDefaults() at creation. Upgrading from version 1 runs a dedicated step
 * inside a transaction. Any other old version, or a failed step, falls back to dropping and
 * recreating the schema, which discards stored data.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanetia.android.db.entity.Option;

import java.sql.SQLException;

public class SettingDatabaseHelper extends OrmLiteDatabaseHelper {

	private static final String		TAG					= SettingDatabaseHelper.class.getSimpleName();

	/**
	 * 数据库文件名
	 */
	private static final String		DATABASE_NAME		= "settings.db";

	/**
	 * 数据库版本号
	 */
	private static final int		DATABASE_VERSION	= 1;

	/**
	 * volatile so the unsynchronized null test in getHelper sees a fully constructed helper.
	 */
	private static volatile SettingDatabaseHelper	sHelper	= null;

	protected SettingDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * A static synchronized method already holds the class lock, so the inner block re-enters it;
     * only the application context reaches the constructor.
     */
    public static synchronized SettingDatabaseHelper getHelper(Context context) {

		// make sure we guarantee 1 and only 1 connection object is created!
		context = context.getApplicationContext();
		if (sHelper == null) {
			synchronized (SettingDatabaseHelper.class) {
				if (sHelper == null) sHelper = new SettingDatabaseHelper(context);
			}
		}
		return sHelper;
	}

	@Override
	public void upgradeDatabase(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// Example: old 1, new 2 runs upgradeDatabaseToVersion2 and returns after commit; old 1,
		// new 1 returns untouched; old 0 skips straight to the rebuild below.
		if (oldVersion == 1) {
			if (newVersion <= 1) return;
			database.beginTransaction();
			try {
				upgradeDatabaseToVersion2(database, connectionSource);
				// The commit mark comes only after the step returns, so an exception leaves
				// endTransaction to roll back its partial changes before the rebuild.
				database.setTransactionSuccessful();
				return;
			} catch (Throwable ex) {
				Log.e(TAG, ex.getMessage(), ex);
			} finally {
				database.endTransaction();
			}
			// a failed upgrade falls through and recreates the database
		}
		// Drop and recreate share one transaction, so a failure rolls back to the old schema; the
		// Throwable catch also absorbs the RuntimeException onCreate throws, so onUpgrade itself
		// does not throw.
		Log.e(TAG, "Destroying all old data.");
		database.beginTransaction();
		try {
			dropAll(database);
			onCreate(database, connectionSource);
			database.setTransactionSuccessful();
		} catch (Throwable ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			// An endTransaction failure is logged as well, never propagated.
			try {
				database.endTransaction();
			} catch (Exception e) {
				Log.e(TAG, "Create tables, triggers or indexes error:" + e.getMessage());
			}
		}
	}

	@Override
	public void createTriggers(SQLiteDatabase database) throws SQLException {

	}

	@Override
	public void dropTriggers(SQLiteDatabase database) throws SQLException {

	}

	@Override
	public void createIndexes(SQLiteDatabase database) throws SQLException {

	}

	@Override
	public void dropIndexes(SQLiteDatabase database) throws SQLException {

	}

	@Override
	public void downgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	private void upgradeDatabaseToVersion2(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {

	}

	@Override
	public void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {

		// The IfNotExists form lets creation run over an existing table without failing.
		TableUtils.createTableIfNotExists(connectionSource, Option.class);
	}

	@Override
	public void dropTables(SQLiteDatabase database) throws SQLException {

		// Uses the helper's own connectionSource field; true tells OrmLite to ignore errors such
		// as a missing table, so a rebuild works on a partly dropped schema.
		TableUtils.dropTable(connectionSource, Option.class, true);
	}

	@Override
	public void createDefaults(SQLiteDatabase database) throws SQLException {

		// Goes through the cached getDao, with the type arguments fixing an Option DAO keyed by
		// Integer.
		this.<Option, Integer> getDao(Option.class).create(Option.createDefaults());
	}

}
