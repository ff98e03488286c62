/*
 * Opens an OrmLite-backed database whose file is placed under DatabaseConfig.DATABASE_DIR through
 * a wrapping context. Creation always runs a fixed sequence of subclass hooks: tables, then
 * triggers, indexes and default rows. Upgrade and downgrade go to subclass hooks, and foreign-key
 * enforcement is switched on at every open. DAOs handed out by getDao are cached per entity class
 * simple name until close discards the cache.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;

public abstract class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String	TAG		= OrmLiteDatabaseHelper.class.getSimpleName();

	private HashMap<String, Dao> mDaos	= new HashMap<String, Dao>();

	protected OrmLiteDatabaseHelper(Context context, String databaseName, int databaseVersion) {

		// The application context is wrapped in OrmLiteDatabaseContext, so the superclass resolves
		// the database file inside DatabaseConfig.DATABASE_DIR.
		super(new OrmLiteDatabaseContext(context.getApplicationContext(), DatabaseConfig.DATABASE_DIR), databaseName, null, databaseVersion);
		// With IPC enabled, the stored process id is first set to DatabaseUtils.INVALID_PID and
		// then to the id that DatabaseUtils.getProcessId returns for this process.
		if (DatabaseConfig.ENABLE_IPC) {
			DatabaseUtils.setDatabaseProcessId(context, DatabaseUtils.INVALID_PID);
			DatabaseUtils.setDatabaseProcessId(context, DatabaseUtils.getProcessId(context.getApplicationContext()));
		}
	}

	/**
	 * Tables come first because triggers and indexes refer to them, and default rows are inserted
	 * last so any triggers already exist when they are written.
	 */
	private void createAll(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {

		createTables(database, connectionSource);
		createTriggers(database);
		createIndexes(database);
		createDefaults(database);
	}

	/**
	 * Only removes the schema; callers rebuild it themselves, as SettingDatabaseHelper does by
	 * calling onCreate right after.
	 */
	protected void dropAll(SQLiteDatabase database) throws SQLException {

		dropTables(database);
		dropTriggers(database);
		dropIndexes(database);
	}

	/**
	 * 创建数据表
	 */
	public abstract void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException;

	/**
	 * 删除所有表
	 */
	public abstract void dropTables(SQLiteDatabase database) throws SQLException;

	/**
	 * 创建用于记录数据变化的触发器
	 */
	public abstract void createTriggers(SQLiteDatabase database) throws SQLException;

	/**
	 * 删除所有的触发器
	 */
	public abstract void dropTriggers(SQLiteDatabase database) throws SQLException;

	/**
	 * 创建表的索引
	 */
	public abstract void createIndexes(SQLiteDatabase database) throws SQLException;

	/**
	 * 删除所有的索引
	 */
	public abstract void dropIndexes(SQLiteDatabase database) throws SQLException;

	/**
	 * 创建默认数据
	 */
	public abstract void createDefaults(SQLiteDatabase database) throws SQLException;

	/**
	 * 升级数据库
	 */
	public abstract void upgradeDatabase(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

	/**
	 * 降级数据库
	 */
	public abstract void downgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion);

	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {

		// The cache key is the class simple name; on a miss or a cached null, the DAO is fetched
		// from OrmLite and stored, and the synchronized method keeps two threads from each storing
		// their own DAO.
		Dao dao = null;
		String daoClassName = clazz.getSimpleName();
		if (mDaos.containsKey(daoClassName))
			dao = mDaos.get(daoClassName);
		if (dao == null) {
			dao = super.getDao(clazz);
			mDaos.put(daoClassName, dao);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

		// An SQLException is logged and rethrown, so the open fails and creation runs again on the
		// next open.
		try {
			createAll(database, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "create tables ,triggers or indexes error:" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		} else {
			db.setForeignKeyConstraintsEnabled(true);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		upgradeDatabase(database, connectionSource, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The superclass handling runs first, so downgradeDatabase is reached only if that call
		// returns normally.
		super.onDowngrade(db, oldVersion, newVersion);
		downgradeDatabase(db, oldVersion, newVersion);
	}

	@Override
	public void close() {

		super.close();
		// The map is nulled after clearing, so getDao must not be called on this instance after
		// close.
		if (mDaos != null) {
			mDaos.clear();
			mDaos = null;
		}
	}
}
