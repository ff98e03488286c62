/*
 * Supplies the columns and bookkeeping shared by the table entities that extend it: text time
 * stamps for create, update, sync and expiry, a sync flag, a resolve state, a table operator and a
 * processed flag, plus the constant codes for those fields. These fields carry @DatabaseField but
 * the class has no @DatabaseTable, so ORMLite adds them as columns to each subclass's own table.
 * updateChanges and markAsSynced write the current epoch milliseconds into updateTime as text, and
 * isUpdateTimeAfterSyncTime parses those strings back to compare them. Subclasses reuse its column
 * names, such as the id name.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class BaseEntity implements Cloneable {

    public BaseEntity() {
    }

    /**
     * Sets only tableOperator. syncFlag and resolveState start at 0, which equals FLAG_UNSYNCED
     * and STATE_PENDING.
     */
    public BaseEntity(String tableOperator) {
        this.tableOperator = tableOperator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * Returns the flag to 0, the same value the sync_flag column defaults to.
     */
    public void resetSyncFlag() {
        this.syncFlag = FLAG_UNSYNCED;
    }

    public int getResolveState() {
        return resolveState;
    }

    public void setResolveState(int resolveState) {
        this.resolveState = resolveState;
    }

    public String getTableOperator() {
        return tableOperator;
    }

    public void setTableOperator(String tableOperator) {
        this.tableOperator = tableOperator;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Sets three fields in one step but leaves syncTime unchanged. Afterwards,
     * isUpdateTimeAfterSyncTime compares the new updateTime against whatever syncTime held before.
     */
    public void markAsSynced() {

        this.setSyncFlag(FLAG_SYNCED);
        this.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        this.setResolveState(STATE_PROCESSED);
    }

    /**
     * Null, empty or non-numeric strings make Long.parseLong throw NumberFormatException, which is
     * caught and counted as 0. For example, updateTime "5000" with syncTime null gives 5000 > 0,
     * true; both null gives 0 > 0, false; equal values also give false.
     */
    public boolean isUpdateTimeAfterSyncTime() {

        long updateTime = 0;
        long syncTime = 0;
        try {
            updateTime = Long.parseLong(this.updateTime);
        } catch (NumberFormatException e) {
            updateTime = 0;
        }
        try {
            syncTime = Long.parseLong(this.syncTime);
        } catch (NumberFormatException e) {
            syncTime = 0;
        }
        return updateTime > syncTime;
    }

    /**
     * Records a local change: updateTime becomes the current epoch milliseconds and resolveState
     * goes back to STATE_PENDING, while syncFlag is left as it is.
     */
    public void updateChanges() {
        this.updateTime = String.valueOf(System.currentTimeMillis());
        this.setResolveState(STATE_PENDING);
    }

    @Override
    public Object clone() {

        BaseEntity clone = null;
        try {
            clone = (BaseEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", syncTime='" + syncTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", syncFlag=" + syncFlag +
                ", resolveState=" + resolveState +
                ", tableOperator='" + tableOperator + '\'' +
                ", processed=" + processed +
                '}';
    }

    /**
     * create time
     */
    @DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
    protected String createTime;

    /**
     * update time
     */
    @DatabaseField(columnName = COLUMN_NAME_UPDATE_TIME)
    protected String updateTime;

    /**
     * sync time
     */
    @DatabaseField(columnName = COLUMN_NAME_SYNC_TIME)
    protected String syncTime;

    @DatabaseField(columnName = COLUMN_NAME_EXPIRE_TIME)
    protected String expireTime;

    /**
     * 同步标志
     */
    @DatabaseField(columnName = COLUMN_NAME_SYNC_FLAG, defaultValue = "0")
    protected int syncFlag;

    /**
     * Column default 0 equals STATE_PENDING.
     */
    @DatabaseField(columnName = COLUMN_NAME_RESOLVE_STATE, defaultValue = "0")
    protected int resolveState;

    @DatabaseField(columnName = COLUMN_NAME_TABLE_OPERATOR)
    protected String tableOperator;

    @DatabaseField(columnName = COLUMN_NAME_PROCESSED, dataType = DataType.BOOLEAN, defaultValue = "false")
    protected boolean processed;

    // pending 0
    public static final int STATE_PENDING = 0;
    // proceeding 1
    public static final int STATE_PROCEEDING = 1;
    // processed 2
    public static final int STATE_PROCESSED = 2;
    // deleted 3
    public static final int STATE_DELETED = 3;

    /**
     * These flag values are only assigned in this class, never combined or tested.
     */
    public static final int FLAG_UNSYNCED = 0;
    public static final int FLAG_SYNCED = 1;
    public static final int FLAG_SYNCING = 2;
    public static final int FLAG_REAL_TIME_SYNCING = 6;
    public static final int FLAG_SILENT_SYNCING = 10;
    public static final int FLAG_SYNC_FAILED = 16;
    public static final int FLAG_UNKNOWN = 32768;

    /**
     * Equals the Java default of the subclasses' long id fields before the database assigns a
     * generated id.
     */
    public static final int INVALID_ID = 0;

    public static final boolean FLAG_NOT_UPLOADED = false;
    public static final boolean FLAG_UPLOADED = true;

    public static final int STATEMENT_TYPE_UNKNOWN = -1;
    public static final int STATEMENT_TYPE_INSERT = 0;
    public static final int STATEMENT_TYPE_UPDATE = 1;
    public static final int STATEMENT_TYPE_DELETE = 2;
    public static final int STATEMENT_TYPE_QUERY = 3;

    public static final String DEFAULT_TIME_FORMAT = "HHmmss";
    public static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
    /**
     * Concatenates to "yyyyMMddHHmmss", a 14-character date-time pattern.
     */
    public static final String DEFAULT_DATETIME_FORMAT = DEFAULT_DATE_FORMAT + DEFAULT_TIME_FORMAT;

    public static final String MEDIA_FILE_NAME_SEPARATOR = "_";

    public static final String COLUMN_NAME_ID = "_id";

    public static final String COLUMN_NAME_ROWID = "rowid";

    public static final String COLUMN_NAME_CREATE_TIME = "create_time";

    public static final String COLUMN_NAME_UPDATE_TIME = "update_time";

    public static final String COLUMN_NAME_EXPIRE_TIME = "expire_time";

    public static final String COLUMN_NAME_PROCESSED = "processed";

    public static final String COLUMN_NAME_SYNC_FLAG = "sync_flag";

    public static final String COLUMN_NAME_SYNC_TIME = "sync_time";

    public static final String COLUMN_NAME_RESOLVE_STATE = "resolve_state";

    public static final String COLUMN_NAME_TABLE_OPERATOR = "table_operator";

}
