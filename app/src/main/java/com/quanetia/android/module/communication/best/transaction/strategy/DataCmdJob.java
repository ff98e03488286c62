/*
 * Represents one command job whose resolved status is always final, so the run loop dequeues it
 * once its transaction reports back. resolveState ignores the transaction state and data. It
 * returns COMPLETED when job info exists and CANCELLED otherwise. equals treats two jobs as the
 * same command when both service id and command id match ignoring case.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.TransactionState;

public class DataCmdJob extends Job<DataCmdJobInfo> {
    public DataCmdJob() {}

    public DataCmdJob(DataCmdJobInfo jobInfo) {
        super(jobInfo);
    }

    @Override
    public Status resolveState(Observable observable, TransactionState transactionState, SyncCallback syncCallback, Object data) {
        DataCmdJobInfo jobInfo = getJobInfo();
        if (jobInfo == null) {
            LogTag.error("zkbest", "No cmd job existed");
            return Status.CANCELLED;
        }

        // always complete the job from dequeue job perspective.
        return Status.COMPLETED;
    }

    @Override
    public boolean equals(Object obj) {
        if (getJobInfo() == null) {
            return false;
        }

        if (getJobInfo().getCmdId() == null || getJobInfo().getServiceId() == null) {
            return false;
        }

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DataCmdJob)) {
            return false;
        }

        DataCmdJob job = (DataCmdJob) obj;
        if (job.getJobInfo() == null) {
            return false;
        }

        if (!getJobInfo().getServiceId().equalsIgnoreCase(job.getJobInfo().getServiceId())) {
            return false;
        }

        if (!getJobInfo().getCmdId().equalsIgnoreCase(job.getJobInfo().getCmdId())) {
            return false;
        }
        return true;
    }
}
