/*
 * Builds and installs AFTER INSERT, UPDATE and DELETE triggers on one table. Each trigger adds a
 * table_log row with a millisecond timestamp, the table name, a statement type code, the affected
 * rowid and the primary key value. getInstance reads the columns through TableInfo once, and the
 * primary key is taken from that snapshot. The triggers write only while table_setting holds key
 * triggers_enable with value1 '1', so logging can be switched without dropping them.
 */
package com.quanetia.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

/**
 * 用于生成记录数据写入、更新或删除等操作的记录日志触发器
 */
class TriggerLogManager {

	private static final String		TAG					= ColumnTriggerLogManager.class.getSimpleName();
	
	private static final String		TABLE_LOG			= "table_log";
	private static final String		TABLE_SETTING		= "table_setting";

	private final String			table;

	private final List<TableInfo>	infos;

	private final SQLiteDatabase	database;

	private TriggerLogManager(SQLiteDatabase database, String table, List<TableInfo> infos) {

		this.database = database;
		this.table = table;
		this.infos = infos;
	}

	/**
	 * 获取TriggerLogManager实例
	 */
	static TriggerLogManager getInstance(SQLiteDatabase database, String table) {

		return new TriggerLogManager(database, table, TableInfo.getInfo(database, table));
	}

	/**
	 * The doubled %% become single % after String.format for strftime. The timestamp joins whole
	 * seconds with the fraction of %f: seconds 100 and %f 05.250 give 100 and .250, and 100.250
	 * times 1000 is 100250.
	 */
	private static final String	CREATE_TRIGGER_BASE	= "CREATE TRIGGER IF NOT EXISTS %s AFTER %s ON '%s'\nFOR EACH ROW\nWHEN EXISTS(SELECT * FROM table_setting WHERE key = 'triggers_enable' AND value1 = '1')\nBEGIN\n"
															+ "    INSERT INTO table_log(timestamp, `table_name`, statement_type, modified_rowid, primary_key_value) "
															+ "VALUES (((strftime('%%s', 'now') || substr(strftime('%%f', 'now') , 3)) * 1000), '%s','%s',%s,%s);\nEND;";

	private static final String	INSERT_TRIGGER		= "after_insert_";

	private static final String	UPDATE_TRIGGER		= "after_update_";

	private static final String	DELETE_TRIGGER		= "after_delete_";

	private String getPrimaryKey() {

		// Takes the first column flagged as primary key, so a composite key logs only that column;
		// returns null when none is flagged.
		for (TableInfo info : infos) {
			if (info.isPk()) {
				return info.getName();
			}
		}
		return null;
	}

	/**
	 * Returns the primary key value expression for the given row prefix, falling back to the
	 * implicit rowid when the table declares no primary key column.
	 */
	private String getPrimaryKeyValue(String prefix) {

		String primaryKey = getPrimaryKey();
		return prefix + (primaryKey == null ? "rowid" : primaryKey);
	}

	/**
	 * 获取insert trigger sql
	 */
	private String getInsertTrigger() {

		// The arguments fill trigger name, event, target table, logged name, type code (0 insert,
		// 1 update, 2 delete), rowid and key expression; the delete trigger reads old. because no
		// new row exists.
		return String.format(CREATE_TRIGGER_BASE, INSERT_TRIGGER + table, "INSERT", table, table, 0,
				"new.rowid", getPrimaryKeyValue("new."));
	}

	private String getDeleteTrigger() {

		return String.format(CREATE_TRIGGER_BASE, DELETE_TRIGGER + table, "DELETE", table, table, 2, "old.rowid", getPrimaryKeyValue("old."));
	}

	private String getUpdateTrigger() {

		return String.format(CREATE_TRIGGER_BASE, UPDATE_TRIGGER + table, "UPDATE", table, table, 1, "new.rowid",
				getPrimaryKeyValue("new."));
	}

	/**
	 * 创建触发器
	 */
	void create() {

		Log.d(TAG, getInsertTrigger());
		// IF NOT EXISTS in the template lets create run repeatedly, keeping an existing trigger of
		// the same name unchanged.
		database.execSQL(getInsertTrigger());

		Log.d(TAG, getUpdateTrigger());
		database.execSQL(getUpdateTrigger());

		Log.d(TAG, getDeleteTrigger());
		database.execSQL(getDeleteTrigger());
	}
}
