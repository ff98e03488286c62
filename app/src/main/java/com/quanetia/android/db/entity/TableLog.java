/*
 * Maps one row of a change log: the table that changed, an int statement type, the primary key
 * value as text, the changed row id and a time in epoch milliseconds. Three int flags (sync flag,
 * state and processed) default to 0 in the schema; processed takes the UNPROCESSED and PROCESSED
 * values. The table name is a constant so the annotation and queries share one spelling.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity mapped to table "table_log".
 */
@DatabaseTable(tableName = TableLog.TABLE_NAME)
public class TableLog {

    public static final String TABLE_NAME = "table_log";

    /**
     * Must match the columnName values below, since queries built from these constants refer to
     * the same columns.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_TABLE_NAME = "table_name";
    public static final String COLUMN_NAME_STATEMENT_TYPE = "statement_type";
    public static final String COLUMN_NAME_PRIMARY_KEY_VALUE = "primary_key_value";
    public static final String COLUMN_NAME_MODIFIED_ROWID = "modified_rowid";
    public static final String COLUMN_NAME_SYNC_FLAG = "sync_flag";
    public static final String COLUMN_NAME_STATE = "resolve_state";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_PROCESSED = "processed";

    /**
     * Values for processed; the column default of 0 matches UNPROCESSED.
     */
    public static final int UNPROCESSED = 0;
    public static final int PROCESSED = 1;

    /**
     * A boxed Long, so it stays null until ORMLite assigns the generated id on insert.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private Long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_NAME, index = true)
    private String tableName;

    @DatabaseField(columnName = COLUMN_NAME_STATEMENT_TYPE)
    private int statementType;

    @DatabaseField(columnName = COLUMN_NAME_PRIMARY_KEY_VALUE)
    private String primaryKeyValue;

    /**
     * Nullable and indexed, so log entries can be looked up by the changed row.
     */
    @DatabaseField(columnName = COLUMN_NAME_MODIFIED_ROWID, index = true)
    private Long modifiedRowid;

    @DatabaseField(columnName = COLUMN_NAME_SYNC_FLAG, defaultValue = "0")
    protected int syncFlag;

    @DatabaseField(columnName = COLUMN_NAME_STATE, defaultValue = "0")
    protected int state;

    /**
     * Set when the object is constructed, not when it is saved; an object built now and inserted
     * later keeps its construction time. Rows read back from the database overwrite it with the
     * stored value. The column is indexed for time-based lookups.
     */
    @DatabaseField(columnName = COLUMN_NAME_TIMESTAMP, index = true)
    private Long timestamp = System.currentTimeMillis();

    @DatabaseField(columnName = COLUMN_NAME_PROCESSED, defaultValue = "0")
    private int processed;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getStatementType() {
        return statementType;
    }

    public void setStatementType(int statementType) {
        this.statementType = statementType;
    }

    public String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Long getModifiedRowid() {
        return modifiedRowid;
    }

    public void setModifiedRowid(Long modifiedRowid) {
        this.modifiedRowid = modifiedRowid;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    @Override
    public String toString() {
        return "TableLog{" +
                "id=" + id +
                ", tableName='" + tableName + '\'' +
                ", statementType=" + statementType +
                ", primaryKeyValue='" + primaryKeyValue + '\'' +
                ", modifiedRowid=" + modifiedRowid +
                ", syncFlag=" + syncFlag +
                ", state=" + state +
                ", timestamp=" + timestamp +
                ", processed=" + processed +
                '}';
    }
}
