/*
 * A SilentDataSyncJob that runs several queued jobs one after another under a single host Command.
 * The job at the head of the priority queue stands in for the group: getJobInfo reads its info, so
 * isLast and updateJob act on that job. resolveState drops each finished job and keeps returning
 * PENDING until the last queued job finishes, then replies once and returns COMPLETED. A
 * one-permit Semaphore guards queue changes and peeks.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.command.Command;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Semaphore;

public class SilentDataSyncJobGroup extends SilentDataSyncJob {
    private final Queue<SilentDataSyncJob> mMessageQueue = new PriorityQueue<>();

    /**
     * Used as a mutex; if waiting for it is interrupted, the interrupt flag is restored and the
     * operation is skipped.
     */
    private final Semaphore mLock = new Semaphore(1);

    public SilentDataSyncJobGroup() {
        super();
    }

    public SilentDataSyncJobGroup(Command hostCommand) {
        super(hostCommand);
    }

    /**
     * Returns null when the queue is empty, which makes resolveState return CANCELLED; any info
     * stored on the group itself is ignored here.
     */
    @Override
    public SilentDataSyncJobInfo getJobInfo() {
        SilentDataSyncJob job = peek();
        return job != null ? job.getJobInfo() : null;
    }

    /**
     * Unlike the single job, a failure here returns COMPLETED after replying "-3", ending the
     * whole group. On success, a queue of two whose head has reached its end key gives 2 - 1 = 1,
     * so there is no reply: the head is dequeued and PENDING lets the next job start. With one job
     * left, 1 - 1 = 0 triggers the "0" reply and COMPLETED. A success short of the end key keeps
     * the same head and returns PENDING.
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

        // Respond only when the current job is done and no other job is queued behind it
        if ((isLast() || state_message == TransactionState.DONE)
                && mMessageQueue.size() - 1 <= 0) {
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

        if (success && !needRespond) {
            if (isLast() || state_message == TransactionState.DONE) {
                dequeue();
            }
            return Status.PENDING;
        } else {
            return Status.COMPLETED;
        }
    }

    /**
     * The position follows compareTo, so a higher-priority job added later can become the head
     * before the current one finishes.
     */
    public void enqueue(SilentDataSyncJob job) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mMessageQueue.offer(job);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    public void dequeue() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mMessageQueue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Returns null both for an empty queue and when interrupted while waiting for the lock.
     */
    public SilentDataSyncJob peek() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            return mMessageQueue.peek();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }

        return null;
    }

    /**
     * Afterwards getJobInfo is null, so the next resolveState returns CANCELLED.
     */
    public void clear() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mMessageQueue.clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }
}
