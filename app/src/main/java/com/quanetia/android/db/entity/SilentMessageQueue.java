/*
 * Maps one queue row: a table name, three long keys (start, end and synced), an optional row
 * condition, a session id, an optional command id and description, a type and a status. The status
 * column defaults to 0, which is STATUS_PENDING, and the three STATUS_ constants give its values
 * 0, 1 and 2. The class is plain field access, and clone yields an independent copy because every
 * field is a primitive or an immutable String.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * message queue for silence mode
 */
@DatabaseTable(tableName = "slave_message_queue")
public class SilentMessageQueue implements Cloneable {

    public static final String COLUMN_NAME_ID = "_id";
    /**
     * Generated on insert; the field holds 0 before that.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    public static final String COLUMN_NAME_TABLE_NAME = "table_name";
    /**
     * Required and indexed, so rows for one table can be found directly.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_NAME, index = true)
    private String tableName;

    public static final String COLUMN_NAME_TABLE_START_KEY = "table_start_key";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_START_KEY)
    private long tableStartKey;

    // sync end key
    public static final String COLUMN_NAME_TABLE_END_KEY = "table_end_key";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_END_KEY)
    private long tableEndKey;

    // has been synced key
    public static final String COLUMN_NAME_TABLE_SYNC_KEY = "table_sync_key";
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TABLE_SYNC_KEY)
    private long tableSyncKey;

    // data condition in table
    public static final String COLUMN_NAME_CONDITION = "condition";
    /**
     * Optional; null means no condition was stored for this row.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CONDITION)
    private String condition;

    public static final String COLUMN_NAME_SESSION_ID = "session_id";
    /**
     * Required; saving with a null sessionId breaks the NOT NULL constraint and the insert fails.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_SESSION_ID)
    private String sessionId;

    public static final String COLUMN_NAME_CMD_ID = "cmd_id";
    /**
     * Nullable but indexed, for lookups by command id.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CMD_ID, index = true)
    private String cmdId;

    public static final String COLUMN_NAME_CMD_DESCRIPTION = "cmd_description";
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CMD_DESCRIPTION)
    private String cmdDescription;

    public static final String COLUMN_NAME_TYPE = "type";
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_TYPE)
    private int type;

    // 0:pending; 1:proceeding; 2:finished;
    public static final String COLUMN_NAME_STATUS = "status";
    /**
     * The column default of 0 equals STATUS_PENDING, and a new Java object's field also starts at
     * 0.
     */
    @DatabaseField(columnName = COLUMN_NAME_STATUS, defaultValue = "0")
    protected int status;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PROCEEDING = 1;
    public static final int STATUS_FINISHED = 2;

    public SilentMessageQueue(){
    }

    public SilentMessageQueue(long id){
        this.id = id;
    }

    /**
     * Arguments follow the field order. type comes before status and both are ints, so swapping
     * them still compiles without warning.
     */
    public SilentMessageQueue(long id, String tableName, long tableStartKey, long tableEndKey, long tableSyncKey, String condition, String sessionId, String cmdId, String cmdDescription, int type, int status){
        this.id = id;
        this.tableName = tableName;
        this.tableStartKey = tableStartKey;
        this.tableEndKey = tableEndKey;
        this.tableSyncKey = tableSyncKey;
        this.condition = condition;
        this.sessionId = sessionId;
        this.cmdId = cmdId;
        this.cmdDescription = cmdDescription;
        this.type = type;
        this.status = status;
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

    public long getTableStartKey() {
        return tableStartKey;
    }

    public void setTableStartKey(long tableStartKey) {
        this.tableStartKey = tableStartKey;
    }

    public long getTableEndKey() {
        return tableEndKey;
    }

    public void setTableEndKey(long tableEndKey) {
        this.tableEndKey = tableEndKey;
    }

    public long getTableSyncKey() {
        return tableSyncKey;
    }

    public void setTableSyncKey(long tableSyncKey) {
        this.tableSyncKey = tableSyncKey;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getCmdDescription() {
        return cmdDescription;
    }

    public void setCmdDescription(String cmdDescription) {
        this.cmdDescription = cmdDescription;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
