/*
 * Creates SQLite AFTER INSERT and AFTER UPDATE triggers on one table. They append an entry to
 * table_log holding a millisecond timestamp, the table name, a statement code, the rowid, the
 * chosen column's value and the primary key value. They fire only while table_setting has a
 * triggers_enable row with value1 '1' and value3 equal to the row's value in that column.
 * getInstance reads the table's column info once, and create runs both statements.
 */
package com.quanetia.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

class ColumnTriggerLogManager {

    private static final String TAG = ColumnTriggerLogManager.class.getSimpleName();

    private static final String TABLE_SETTING = "table_setting";

    private static final String TABLE_LOG = "table_log";

    private final SQLiteDatabase database;

    private final String table;

    private final List<TableInfo> infos;

    private final String column;

    /**
     * Ten placeholders in order: trigger name, operation, table, value compared with value3, log
     * column name, table name, statement code, rowid, logged column value, primary key value; %%
     * yields a literal % for strftime. The timestamp joins whole seconds with the '%f' fraction
     * minus its two seconds digits: seconds 1000 and '%f' 07.250 give '1000.250', times 1000 is
     * 1000250.
     */
    private static final String CREATE_TRIGGER_BASE =
            "CREATE TRIGGER IF NOT EXISTS %s AFTER %s ON '%s'\n" +
                    "FOR EACH ROW\n" +
                    "WHEN EXISTS(SELECT * FROM " + TABLE_SETTING + " WHERE key = 'triggers_enable' AND " +
                    "value1 = '1'  AND value3 = %s)\n" +
                    "BEGIN\n" +
                    "    INSERT INTO " + TABLE_LOG+ "(timestamp, " +
                    "`table_name`, statement_type, modified_rowid, %s, " +
                    "primary_key_value) VALUES ((" +
                    "(strftime('%%s', 'now') || substr(strftime('%%f', 'now') , 3)) * 1000), '%s','%s',%s,%s,%s);\n" +
                    "END;";

    private ColumnTriggerLogManager(SQLiteDatabase database, String table, List<TableInfo> infos,
            String column) {
        this.database = database;
        this.table = table;
        this.infos = infos;
        this.column = column;
    }

    static ColumnTriggerLogManager getInstance(SQLiteDatabase database, String table,
            String column) {
        return new ColumnTriggerLogManager(database, table, TableInfo.getInfo(database, table),
                column);
    }

    /**
     * Returns the first column flagged as primary key, or rowid when none is flagged.
     */
    private String getPrimaryKey() {
        for (TableInfo info : infos) {
            if (info.isPk()) {
                return info.getName();
            }
        }
        return "rowid";
    }

    /**
     * The insert trigger reads new.* values and logs code 0; the update trigger logs code 1 and
     * the delete trigger code 2 from old.*.
     */
    private String getInsertTrigger() {
        return String.format(CREATE_TRIGGER_BASE,
                "after_insert_" + table,
                "INSERT",
                table,
                "new." + column,
                column,
                table,
                0,
                "new.rowid",
                "new." + column,
                "new." + getPrimaryKey()
        );
    }

    private String getDeleteTrigger() {
        return String.format(CREATE_TRIGGER_BASE,
                "after_delete_" + table,
                "DELETE",
                table,
                "old." + column,
                column,
                table,
                2,
                "old.rowid",
                "old." + column,
                "old." + getPrimaryKey()
        );
    }

    private String getUpdateTrigger() {
        return String.format(CREATE_TRIGGER_BASE,
                "after_update_" + table,
                "UPDATE",
                table,
                "new." + column,
                column,
                table,
                1,
                "new.rowid",
                "new." + column,
                "new." + getPrimaryKey()
        );
    }

    /**
     * Both statements use IF NOT EXISTS and the trigger names omit the column, so a second create
     * for the same table keeps the earlier definitions.
     */
    void create() {
        Log.d(TAG, getInsertTrigger());
        database.execSQL(getInsertTrigger());

        Log.d(TAG, getUpdateTrigger());
        database.execSQL(getUpdateTrigger());
    }

}
