/*
 * Key/value settings table whose string key is the primary key, with three string values. The
 * static helpers write the triggers_enable row: value1 holds "1" or "0", the text forms of ENABLED
 * and DISABLED, and value2 and value3 hold whatever the caller passes.
 */
package com.quanetia.android.db.entity;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanetia.android.db.WorkDatabaseHelper;

import java.sql.SQLException;

/**
 * Entity mapped to table "table_setting".
 */
@DatabaseTable(tableName = TableSetting.TABLE_NAME)
public class TableSetting {

    public static final String TABLE_NAME = "table_setting";
    public static final String TRIGGER_ENABLE_KEY = "triggers_enable";

    public static final int DISABLED = 0;
    public static final int ENABLED = 1;

    /**
     * The key is the row id, so createOrUpdate finds and replaces an existing row with the same
     * key.
     */
    @DatabaseField(id = true)
    private String key;
    @DatabaseField
    private String value1;
    @DatabaseField
    private String value2;
    @DatabaseField
    private String value3;

    public static void disableTriggers(Context context) throws SQLException {
        // Passes null for both extra values, so disabling clears whatever enableTriggers stored in
        // value2 and value3.
        setTriggersEnable(context, false, null, null);
    }

    public static void enableTriggers(Context context, String value2, String value3) throws SQLException {
        setTriggersEnable(context, true, value2, value3);
    }

    public static void setTriggersEnable(Context context, boolean enable, String value2, String value3) throws SQLException {
        // Database errors from the helper or the DAO propagate to the caller as SQLException.
        Dao<TableSetting, ?> dao = WorkDatabaseHelper.getHelper(context).getDao(TableSetting.class);
        TableSetting tableSetting = new TableSetting();
        tableSetting.key = TRIGGER_ENABLE_KEY;
        tableSetting.value1 = enable ? "1" : "0";
        tableSetting.value2 = value2;
        tableSetting.value3 = value3;
        // Inserts the row on first use and overwrites all three values afterwards, so there is
        // only one triggers_enable row.
        dao.createOrUpdate(tableSetting);
    }

}
