/*
 * Represents one data-sync job for a table row and turns a transaction's reported state into the
 * job's next status. When AbstractBlockingTask.update gets a result for the head job, it calls
 * resolveState, and the status returned decides the run loop's next step. COMPLETED or CANCELLED
 * dequeues the job, PAUSED waits for a resume, and PENDING runs it again. equals identifies a job
 * by row id and table name, which containJob uses to find queued matches.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.TransactionState;

public class ActiveDataSyncJob extends Job<ActiveDataSyncJobInfo> {
    public ActiveDataSyncJob() {}

    public ActiveDataSyncJob(ActiveDataSyncJobInfo jobInfo) {
        super(jobInfo);
    }

    @Override
    public Status resolveState(Observable observable, TransactionState transactionState, SyncCallback syncCallback, Object data) {
        ActiveDataSyncJobInfo jobInfo = getJobInfo();
        // Without job info there is nothing to retry or report, so the job is cancelled and later
        // dequeued.
        if (jobInfo == null) {
            return Status.CANCELLED;
        }
        int state = transactionState.getState();
        // 2: failed, 4: paused
        if (state == TransactionState.FAILED) {
            LogTag.info("zkbest", "Failed to resolve the data sync job");
            jobInfo.incrementRetryTimes();
            if (!jobInfo.isMaxRetryTimesReached()) {
                LogTag.info("zkbest", "Enqueue the failed data sync job");
                return Status.PENDING;
            } else {
                if (syncCallback != null) {
                    syncCallback.onSyncFailed(jobInfo.getTableName(), jobInfo.getRowId(), jobInfo.getRowId());
                }
            }
        } else if (state == TransactionState.REJECTED) {
            return Status.PAUSED;
        }
        return Status.COMPLETED;
    }

    @Override
    public boolean equals(Object obj) {
        if (getJobInfo() == null) {
            return false;
        }

        if (getJobInfo().getTableName() == null) {
            return false;
        }

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ActiveDataSyncJob)) {
            return false;
        }

        ActiveDataSyncJob job = (ActiveDataSyncJob) obj;
        if (job.getJobInfo() == null) {
            return false;
        }

        if (getJobInfo().getRowId() != job.getJobInfo().getRowId()) {
            return false;
        }

        if (!getJobInfo().getTableName().equalsIgnoreCase(job.getJobInfo().getTableName())) {
            return false;
        }
        return true;
    }
}
