/*
 * Maps one row of master_message_queue through ORMLite. Each entry records a change to a row in
 * another table, named by tableName and located by tableRowId, with an optional primary-key
 * string. It also holds an int statement type, the session it came from, an optional condition,
 * the last error number and message, a retry counter and a processed flag. Unlike the other
 * entities here it does not extend BaseEntity, so it has none of the sync or time columns and only
 * borrows BaseEntity's processed column name.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "master_message_queue")
public class ActiveMessageQueue implements Cloneable{

    /**
     * The database generates this value on insert; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    /**
     * Indexed, as is tableRowId below, so lookups by target table or by target row need no full
     * scan.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_NAME, index = true)
    private String tableName;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_ROW_ID, index = true)
    private long tableRowId;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_TABLE_PK_VALUE)
    private String tablePkValue;

    /**
     * Stored as a plain int; nothing in this class limits it to a fixed set of values.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_STATEMENT_TYPE)
    private int tableStmtType;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_SESSION_ID)
    private String sessionId;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CONDITION)
    private String condition;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ERR_NO)
    private int errNo;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ERR_MSG)
    private String errMsg;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_RETRY_TIMES)
    private int retryTimes;

    @DatabaseField(columnName = COLUMN_NAME_PROCESSED, dataType = DataType.BOOLEAN)
    private boolean processed;

    // to let ORMLite construct the object
    public ActiveMessageQueue() {
    }

    /**
     * Sets only the id; every other field keeps its Java default (null strings, 0, false).
     */
    public ActiveMessageQueue(long id) {
        this.id = id;
    }

    /**
     * Takes every column, id included, in the order the fields are declared.
     */
    public ActiveMessageQueue(long id, String tableName, long tableRowId, String tablePkValue,
                              int tableStmtType, String sessionId, String condition, int errNo,
                              String errMsg, int retryTimes, boolean processed) {
        this.id = id;
        this.tableName = tableName;
        this.tableRowId = tableRowId;
        this.tablePkValue = tablePkValue;
        this.tableStmtType = tableStmtType;
        this.sessionId = sessionId;
        this.condition = condition;
        this.errNo = errNo;
        this.errMsg = errMsg;
        this.retryTimes = retryTimes;
        this.processed = processed;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getTableRowId() {
        return tableRowId;
    }

    public void setTableRowId(long tableRowId) {
        this.tableRowId = tableRowId;
    }

    public String getTablePkValue() {
        return tablePkValue;
    }

    public void setTablePkValue(String tablePkValue) {
        this.tablePkValue = tablePkValue;
    }

    public int getTableStmtType() {
        return tableStmtType;
    }

    public void setTableStmtType(int tableStmtType) {
        this.tableStmtType = tableStmtType;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Object.clone copies the object field by field. Every field is a primitive or an immutable
     * String, so the copy shares nothing mutable with the original. The class implements
     * Cloneable, so the exception is not thrown here, but callers must still handle it because the
     * signature declares it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Same "_id" name as BaseEntity.COLUMN_NAME_ID, though this class does not take it from there.
     */
    public static final String COLUMN_NAME_ID = "_id";
    /**
     * Reuses BaseEntity's name so this table's processed column is spelled the same as the one
     * every BaseEntity subclass inherits.
     */
    public static final String COLUMN_NAME_PROCESSED = BaseEntity.COLUMN_NAME_PROCESSED;
    public static final String COLUMN_NAME_TABLE_NAME = "table_name";
    public static final String COLUMN_NAME_TABLE_ROW_ID = "table_row_id";
    public static final String COLUMN_NAME_TABLE_PK_VALUE = "table_pk_value";
    public static final String COLUMN_NAME_TABLE_STATEMENT_TYPE = "table_stmt_type";
    public static final String COLUMN_NAME_SESSION_ID = "session_id";
    public static final String COLUMN_NAME_CONDITION = "condition";
    public static final String COLUMN_NAME_ERR_NO = "err_no";
    public static final String COLUMN_NAME_ERR_MSG = "err_msg";
    public static final String COLUMN_NAME_RETRY_TIMES = "retry_times";
}
