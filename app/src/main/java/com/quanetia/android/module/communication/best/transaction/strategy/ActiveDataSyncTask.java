/*
 * Runs data-sync jobs one at a time on the AbstractBlockingTask loop, with a concurrent FIFO queue
 * whose head is the current job. enqueueJob adds to the tail and wakes the waiting loop. The loop
 * peeks the head and calls doWork, which finds a Transaction class for the job's table, attaches
 * this task as observer and sends it. The loop then waits until update resolves the outcome, and
 * dequeueJob removes the head. reset and cleanup both empty the queue, so pause, resume and
 * terminate all drop pending jobs.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import android.content.Context;
import android.support.v4.os.CancellationSignal;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.transaction.ChannelProvider;
import com.quanetia.android.module.communication.best.transaction.strategy.Job.Status;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This is a blocking task integrating with the a background thread/service.
 */
public class ActiveDataSyncTask extends AbstractBlockingTask<ActiveDataSyncJob> {
    /**
     * ConcurrentLinkedQueue lets callers enqueue from other threads while the loop peeks and polls
     * the head.
     */
    private final Queue<ActiveDataSyncJob> mMessageQueue;

    public ActiveDataSyncTask(Context context, ChannelProvider provider, SyncCallback callback) {
        super(context, provider, callback);
        mMessageQueue = new ConcurrentLinkedQueue<ActiveDataSyncJob>();
    }

    @Override
    protected boolean initialize() {
        // There is nothing to prepare, so the run loop always starts.
        return true;
    }

    @Override
    protected void doWork(ActiveDataSyncJob job, CancellationSignal cancellationSignal) {
        // Context and provider are held through soft references and may have been cleared.
        // Cancelling lets the loop dequeue the job instead of waiting for a result that cannot
        // come.
        if (getContext() == null || getChannelProvider() == null) {
            LogTag.error("zkbest", "The channel is closed");
            job.changeState(Status.CANCELLED);
            return;
        }

        ActiveDataSyncJobInfo jobInfo = job.getJobInfo();
        if (jobInfo == null) {
            LogTag.error("zkbest", "No active job existed");
            job.changeState(Status.CANCELLED);
            return;
        }

        // Each table name maps to a Transaction class, and a table without one cannot be synced.
        Class<?> clazz = DataSyncFactory.getTransaction(jobInfo.getTableName());
        if (clazz == null) {
            LogTag.error("zkbest", "No transaction for " + jobInfo.getTableName());
            job.changeState(Status.CANCELLED);
            return;
        }

        boolean success = false;
        Transaction transaction;
        try {
            transaction = (Transaction) clazz.newInstance();
            // Attaching before the send lets the transaction report back through update, which
            // resolves the job state and wakes awaitCompletion.
            transaction.attach(this);
            transaction.withJobInfo((JobInfo) jobInfo.clone());
            success = TransactionManager.getInstance().send(getContext(), getChannelProvider().getChannel(), transaction);
            // On a failed send the transaction is detached, so it no longer reports to this task.
            // The check below then sets CANCELLED, and the loop dequeues the job.
            if (!success) {
                job.changeState(Status.COMPLETED);
                transaction.detach(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception from instantiating, cloning or sending also leaves success false.
        if (!success) {
            LogTag.error("zkbest", "Failed to subscribe the active job");
            job.changeState(Status.CANCELLED);
        }
    }

    @Override
    protected void reset() {
        clearJobs();
    }

    @Override
    protected void cleanup() {
        clearJobs();
    }

    @Override
    public boolean enqueueJob(ActiveDataSyncJob job) {
        if (job == null) {
            return false;
        }

        boolean result = mMessageQueue.offer(job);
        if (result) {
            notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public void dequeueJob() {
        mMessageQueue.poll();
    }

    @Override
    public ActiveDataSyncJob peekJob() {
        return mMessageQueue.peek();
    }

    @Override
    public List<ActiveDataSyncJob> listJobs() {
        List<ActiveDataSyncJob> jobs = new ArrayList<ActiveDataSyncJob>();
        for (ActiveDataSyncJob job : mMessageQueue) {
            jobs.add(job);
        }
        return jobs;
    }

    @Override
    public void clearJobs() {
        mMessageQueue.clear();
    }

    @Override
    public int sizeOfJobs() {
        return mMessageQueue.size();
    }

    @Override
    public boolean hasJob() {
        return !mMessageQueue.isEmpty();
    }

    @Override
    public boolean containJob(Job dataSyncJob) {
        for (ActiveDataSyncJob job : mMessageQueue) {
            if (dataSyncJob.equals(job)) {
                return true;
            }
        }
        return false;
    }
}
