/*
 * Records where one changed row lives (table, statement type, primary key value, rowid) plus a
 * retry counter. incrementRetryTimes raises the counter and isMaxRetryTimesReached compares it
 * with the limit.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

/**
 * One changed table row to upload at once (personnel, photos, logs, black/whitelists). A failed
 * upload is retried until MAX_RETRY_TIMES is reached.
 */
public class ActiveDataSyncJobInfo extends JobInfo {
    public static final int MAX_RETRY_TIMES = 3;

    private String mTableName;
    private int mStatementType;
    private String mPkValue;
    private long mRowId;
    /**
     * Starts at 0, and only incrementRetryTimes changes it.
     */
    private int mRetryTimes;

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public int getStatementType() {
        return mStatementType;
    }

    public void setStatementType(int statementType) {
        mStatementType = statementType;
    }

    public String getPkValue() {
        return mPkValue;
    }

    public void setPkValue(String pkValue) {
        mPkValue = pkValue;
    }

    public long getRowId() {
        return mRowId;
    }

    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    public void incrementRetryTimes() {
        mRetryTimes++;
    }

    /**
     * With the limit of 3, this is false after zero to two increments and true from the third
     * increment on.
     */
    public boolean isMaxRetryTimesReached() {
        return mRetryTimes >= MAX_RETRY_TIMES;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
