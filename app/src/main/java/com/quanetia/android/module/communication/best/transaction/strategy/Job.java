/*
 * Base for sync jobs: it holds a JobInfo payload and a status flag, and leaves to subclasses,
 * through resolveState, the choice of which Status a transaction outcome leads to. The status is
 * volatile so a change made on one thread is seen by others, and the is* helpers just compare
 * against it. Closing releases the info and cloning copies it.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.module.communication.best.TransactionState;

import java.io.Closeable;
import java.io.IOException;

public abstract class Job<T extends JobInfo> implements Closeable, Cloneable {
    public enum Status {
        PENDING, RUNNING, CANCELLED, COMPLETED, PAUSED, RESUMED, AWAIT
    }

    private T mJobInfo;

    /**
     * Every job starts PENDING; changeState writes only when the value differs and allows any
     * transition.
     */
    private volatile Status mStatus = Status.PENDING;

    public Job() {
    }

    public Job(T jobInfo) {
        this.mJobInfo = jobInfo;
    }

    public final void changeState(final Status newStatus) {
        if (mStatus != newStatus) {
            mStatus = newStatus;
        }
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isPending() {
        return Status.PENDING == getStatus();
    }

    public final boolean isRunning() {
        return Status.RUNNING == getStatus();
    }

    public final boolean isCompleted() {
        return Status.COMPLETED == getStatus();
    }

    public final boolean isCancelled() {
        return Status.CANCELLED == getStatus();
    }

    public final boolean isPaused() {
        return Status.PAUSED == getStatus();
    }

    public final boolean isResumed() {
        return Status.RESUMED == getStatus();
    }

    public final boolean isAwait() {
        return Status.AWAIT == getStatus();
    }

    public T getJobInfo() {
        return mJobInfo;
    }

    public void setJobInfo(T jobInfo) {
        this.mJobInfo = jobInfo;
    }

    public abstract Status resolveState(final Observable observable, final TransactionState state, final SyncCallback callback, Object extra);

    /**
     * Clears the job id on the info before dropping it, so any other holder of the same JobInfo
     * object also sees a null id; a second close does nothing because of the null check.
     */
    @Override
    public void close() throws IOException {
        if (mJobInfo != null) {
            mJobInfo.setJobId(null);
            mJobInfo = null;
        }
    }

    /**
     * Copies the info one level deep so the clone and the original can change job ids
     * independently; the status is copied unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Job<T> cloneObj = (Job<T>) super.clone();
        if (cloneObj.mJobInfo != null) {
            cloneObj.mJobInfo = (T) cloneObj.mJobInfo.clone();
        }

        return cloneObj;
    }
}
