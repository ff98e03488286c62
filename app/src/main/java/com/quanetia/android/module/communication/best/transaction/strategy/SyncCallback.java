package com.quanetia.android.module.communication.best.transaction.strategy;

/**
 * Sync callbacks during the data sync.
 *
 */
public interface SyncCallback {
    /**
     * Both callbacks report the table name with its start and end keys.
     */
    void onSyncSucceeded(String tableName, long startKey, long endKey);

    void onSyncFailed(String tableName, long startKey, long endKey);
}
