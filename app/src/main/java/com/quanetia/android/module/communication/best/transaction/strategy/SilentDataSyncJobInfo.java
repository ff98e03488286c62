package com.quanetia.android.module.communication.best.transaction.strategy;

/**
 * A range of rows of one table to upload in segments: rows from startKey to endKey, syncKey being
 * the last row already sent.
 */
public class SilentDataSyncJobInfo extends JobInfo {
    private String mTableName;
    private long mStartKey;
    private long mEndKey;
    private long mSyncKey;

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public long getStartKey() {
        return mStartKey;
    }

    public void setStartKey(long startKey) {
        mStartKey = startKey;
    }

    public long getEndKey() {
        return mEndKey;
    }

    public void setEndKey(long endKey) {
        mEndKey = endKey;
    }

    public long getSyncKey() {
        return mSyncKey;
    }

    public void setSyncKey(long syncKey) {
        mSyncKey = syncKey;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
