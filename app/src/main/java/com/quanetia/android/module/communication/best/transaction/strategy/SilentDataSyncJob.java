/*
 * A sync job that tracks one table's upload progress through a SilentDataSyncJobInfo and may
 * answer a host Command once the job ends. Each transaction result passes through resolveState,
 * which advances the sync key from the result's segment list, decides success or failure, replies
 * to the host command with an exec result, and returns the next Status. Jobs order by priority,
 * highest first in a PriorityQueue, and are equal when their table names match ignoring case.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import android.support.annotation.NonNull;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.command.Command;

import java.util.List;

public class SilentDataSyncJob extends Job<SilentDataSyncJobInfo> implements Comparable {
    protected Command mHostCommand;

    public SilentDataSyncJob() {
        super();
    }

    public SilentDataSyncJob(Command hostCommand) {
        super();
        this.mHostCommand = hostCommand;
    }

    public SilentDataSyncJob(SilentDataSyncJobInfo jobInfo) {
        super(jobInfo);
    }

    public SilentDataSyncJob(Command hostCommand, SilentDataSyncJobInfo jobInfo) {
        super(jobInfo);
        this.mHostCommand = hostCommand;
    }

    /**
     * Advances the sync key to the last element of a List extra, e.g. segments [10, 20, 35] set it
     * to 35. A null, non-List or empty extra leaves the key unchanged, and exceptions such as one
     * from a wrong element type are printed and swallowed.
     */
    protected void updateJob(Object extra) {
        if (extra != null && extra instanceof List) {
            try {
                List<Long> segments = (List<Long>) extra;

                int length = segments.size();
                if (length > 0) {
                    getJobInfo().setSyncKey(segments.get(length - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * REJECTED pauses and AWAIT waits, both without replying; SUCCESS, DONE and IGNORE count as
     * success and every other state as failure. A failure replies "-3" and pauses. A success
     * replies "0" and completes when the sync key has reached the end key or the state is DONE;
     * otherwise it returns PENDING with no reply so more segments can follow.
     */
    @Override
    public Status resolveState(Observable observable, TransactionState state, SyncCallback callback, Object extra) {
        SilentDataSyncJobInfo jobInfo = getJobInfo();
        if (jobInfo == null) {
            return Status.CANCELLED;
        }

        boolean needRespond = false;
        boolean success = false;
        final int state_message = state.getState();
        if (state_message == TransactionState.REJECTED) {
            return Status.PAUSED;
        } else if (state_message == TransactionState.AWAIT) {
            LogTag.info("zkbest", "Await for some seconds");
            return Status.AWAIT;
        } else if (state_message == TransactionState.SUCCESS
                || state_message == TransactionState.DONE
                || state_message == TransactionState.IGNORE) {
            success = true;
        } else {
            success = false;
        }

        if (success) {
            updateJob(extra);
        }

        if (isLast() || state_message == TransactionState.DONE) {
            needRespond = true;
        }

        if (mHostCommand != null && (!success || needRespond)) {
            if (!success) {
                LogTag.info("zkbest", "Failed to execute the silent job:" + mHostCommand.getCmdId());
                mHostCommand.setExecResult("-3");
            } else {
                LogTag.info("zkbest", "Execute the silent job succeeded:" + mHostCommand.getCmdId());
                mHostCommand.setExecResult("0");
            }

            mHostCommand.reply();
        }

        if (!success) {
            return Status.PAUSED;
        } else if (needRespond) {
            return Status.COMPLETED;
        } else {
            return Status.PENDING;
        }
    }

    /**
     * Read only by compareTo; defaults to 0.
     */
    private long priority;

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    /**
     * True once the last applied segment key equals the job's end key.
     */
    protected boolean isLast() {
        SilentDataSyncJobInfo jobInfo = getJobInfo();
        return jobInfo.getSyncKey() == jobInfo.getEndKey();
    }

    /**
     * Equality rests only on the table name, ignoring case, so jobs for "Personnel" and
     * "personnel" are equal whatever their keys or priority; a job without info or without a table
     * name equals nothing.
     */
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

        if (!(obj instanceof SilentDataSyncJob)) {
            return false;
        }

        SilentDataSyncJob rhs = (SilentDataSyncJob) obj;
        if (rhs.getJobInfo() == null) {
            return false;
        }

        if (!getJobInfo().getTableName().equalsIgnoreCase(rhs.getJobInfo().getTableName())) {
            return false;
        }

        return true;
    }

    /**
     * Reversed numeric order: a job with larger priority sorts first, so a PriorityQueue's head is
     * the highest-priority job, e.g. priorities 5 and 9 put 9 ahead.
     */
    @Override
    public int compareTo(@NonNull Object obj) {
        SilentDataSyncJob job = (SilentDataSyncJob) obj;
        if (job.getPriority() > priority) {
            return 1;
        } else if (job.getPriority() == priority) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void finalize() {
        try {
            mHostCommand = null;
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
