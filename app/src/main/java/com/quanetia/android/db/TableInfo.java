package com.quanetia.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One column row of "PRAGMA table_info(aTableName)".
 */
public class TableInfo {

	private static final String	TAG			= TableInfo.class.getSimpleName();

	private static final String	TABLE_INFO	= "pragma table_info(%s)";
	private final Integer		cid;
	private final String		name;
	private final String		type;
	private final Boolean		notNull;
	private final String		defaultValue;
	private final Boolean		pk;

	private TableInfo(String... values) {

		Log.d(TAG, Arrays.toString(values));
		cid = Integer.valueOf(values[0]);
		name = values[1];
		type = values[2];
		// Only the exact string "1" counts as true. defaultValue stays null when the column has no
		// default.
		notNull = values[3].equals("1");
		defaultValue = values[4];
		pk = values[5].equals("1");
	}

	private static TableInfo getFromRow(Cursor row) {

		return new TableInfo(row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5));
	}

	/**
	 * 获取表结构信息
	 */
	public static List<TableInfo> getInfo(SQLiteDatabase sqLiteDatabase, String table) {

		List<TableInfo> result = new ArrayList<TableInfo>();
		Cursor dataCursor = null;
		try {
			dataCursor = sqLiteDatabase.rawQuery(String.format(TABLE_INFO, table), null);
			while (dataCursor.moveToNext()) {
				result.add(getFromRow(dataCursor));
			}
		} finally {
			if (dataCursor != null) dataCursor.close();
		}
		return result;
	}

	public Integer getCid() {

		return cid;
	}

	public String getName() {

		return name;
	}

	public String getType() {

		return type;
	}

	public Boolean isNotNull() {

		return notNull;
	}

	public Boolean isPk() {

		return pk;
	}

	public String getDefaultValue() {

		return defaultValue;
	}
}
