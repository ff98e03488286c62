package com.quanetia.android.module.communication.best.transaction.strategy;

import android.content.Context;
import android.support.v4.os.CancellationSignal;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.module.communication.best.transaction.ChannelProvider;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs queued jobs one at a time, blocking while waiting for new jobs,
 * for their completion or for a resume.
 */
public abstract class AbstractBlockingTask<E extends Job> implements Runnable, Observer {
    /**
     * Both are in milliseconds: 180 * 1000 = 180000 ms. A wait for a new job or for completion
     * gives up after three minutes, and the loop then checks mCancelled again.
     */
    private static final int WAITING_JOB_INTERVAL = 180 * 1000;
    private static final int WAITING_COMPLETION_INTERVAL = 180 * 1000;
    /**
     * This is 30000 ms. After it runs out, run puts the paused job back to PENDING whether or not
     * anything signalled a resume.
     */
    private static final int WAITING_RESUME_INTERVAL = 30 * 1000;

    /**
     * Soft references let the context and provider be reclaimed, so getContext and
     * getChannelProvider can return null. The doWork implementations check for that before
     * sending.
     */
    private final SoftReference<Context> mContextRef;
    private final SoftReference<ChannelProvider> mChannelProviderRef;
    private final SyncCallback mCallback;

    private final ReentrantLock mTakeLock;
    private final Condition mNotEmptyCondition;
    private final ReentrantLock mPauseLock;
    private final Condition mNotPauseCondition;

    private final ReentrantLock mCompleteLock;
    private final Condition mNotCompletionCondition;

    /**
     * mCancelled is the loop's stop flag. Once it is set, currentJob returns null and run leaves
     * its loop.
     */
    private final AtomicBoolean mCancelled;
    private final CancellationSignal mCancelSignal;
    private volatile boolean mReady = false;

    public AbstractBlockingTask(Context context, ChannelProvider provider, SyncCallback callback) {
        mContextRef = new SoftReference<>(context);
        mChannelProviderRef = new SoftReference<>(provider);
        mCallback = callback;

        mTakeLock = new ReentrantLock();
        mNotEmptyCondition = mTakeLock.newCondition();

        mPauseLock = new ReentrantLock();
        mNotPauseCondition = mPauseLock.newCondition();

        mCompleteLock = new ReentrantLock();
        mNotCompletionCondition = mCompleteLock.newCondition();

        mCancelled = new AtomicBoolean();
        mCancelSignal = new CancellationSignal();
        mCancelSignal.setOnCancelListener(new OnCancelListener());
    }

    /**
     * Wakes every waiter (pause, completion and new job) so the worker thread leaves whichever
     * await it is in and sees mCancelled at once, instead of after up to 180 s.
     */
    private class OnCancelListener implements CancellationSignal.OnCancelListener {
        @Override
        public void onCancel() {
            mCancelled.set(true);
            signalNotPause();
            signalCancellation();
            signalNotEmpty();
        }
    }

    private void signalNotEmpty() {
        final ReentrantLock mTakeLock = this.mTakeLock;
        mTakeLock.lock();
        try {
            mNotEmptyCondition.signalAll();
        } finally {
            mTakeLock.unlock();
        }
    }

    private void signalNotPause() {
        final ReentrantLock mPauseLock = this.mPauseLock;
        mPauseLock.lock();
        try {
            mNotPauseCondition.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }

    private void signalCompletion() {
        final ReentrantLock mCompleteLock = this.mCompleteLock;
        mCompleteLock.lock();
        try {
            mNotCompletionCondition.signalAll();
        } finally {
            mCompleteLock.unlock();
        }
    }

    /**
     * Cancellation shares the completion condition, so a cancel ends awaitCompletion the same way
     * a finished job does.
     */
    private void signalCancellation() {
        signalCompletion();
    }

    /**
     * Returns null after cancellation even if jobs are still queued, so run stops touching the
     * head job.
     */
    private E currentJob() {
        if (mCancelled.get()) {
            return null;
        }
        return peekJob();
    }

    private String getCurrentJobId() {
        E job = currentJob();
        if (job == null || job.getJobInfo() == null) {
            return null;
        }
        return job.getJobInfo().getJobId();
    }

    /**
     * Returns the head at once if a job is queued. Otherwise it waits up to WAITING_JOB_INTERVAL
     * for notifyDataSetChanged. A null result (timeout, cancel or interrupt) makes run loop and
     * re-check mCancelled.
     */
    private E awaitNextJob() {
        final ReentrantLock takeLock = mTakeLock;
        try {
            takeLock.lock();
            E job = peekJob();
            if (job != null) {
                return job;
            }
            mNotEmptyCondition.await(WAITING_JOB_INTERVAL, TimeUnit.MILLISECONDS);
            if (mCancelled.get()) {
                return null;
            }
            // Can still be null after a timeout or a spurious wakeup.
            return peekJob();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            takeLock.unlock();
        }
        return null;
    }

    /**
     * Waits only while a job is at the head. pause() and cancellation end the wait early, and an
     * empty queue returns at once.
     */
    private void awaitResume() {
        final ReentrantLock pauseLock = mPauseLock;
        try {
            pauseLock.lock();
            E job = peekJob();
            if (job != null) {
                mNotPauseCondition.await(WAITING_RESUME_INTERVAL, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Waits up to 180 s. notifyCompletion, pause() or cancellation end the wait. A signal is not
     * stored: a completion signalled before this wait starts does not end it.
     */
    private void awaitCompletion() {
        final ReentrantLock completeLock = mCompleteLock;
        try {
            completeLock.lock();
            mNotCompletionCondition.await(WAITING_COMPLETION_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            completeLock.unlock();
        }
    }

    /**
     * The abstract method for initializing the task.
     * @return the flag for initializing success or not
     */
    protected abstract boolean initialize();

    /**
     * Checking whether there still be one job pending or not
     * @return the flag of pending job existing
     */
    public abstract boolean hasJob();

    /**
     * Enqueue the job into the queue
     * @param job the target job
     * @return the flag of being enqueued or not
     */
    public abstract boolean enqueueJob(E job);

    /**
     * Dequeue the job if it exists
     */
    public abstract void dequeueJob();

    /**
     * Clear all jobs under the queue
     */
    public abstract void clearJobs();

    /**
     * The current job in the queue and will remove it from the queue when
     * it->job completed/failed/cancelled
     * @return the current job
     */
    public abstract E peekJob();

    /**
     * The jobs in the queue
     * @return the jobs
     */
    public abstract List<E> listJobs();

    /**
     * Returns the size of the jobs in the queue
     * @return the size of the jobs
     */
    public abstract int sizeOfJobs();

    /**
     * The abstract method for doing actual work
     * @param job the workload
     * @param cancellationSignal cancellation flag
     */
    protected abstract void doWork(E job, CancellationSignal cancellationSignal);

    /**
     * Reset all states if need
     */
    protected abstract void reset();

    /**
     * Clear the all stuffs if need
     */
    protected abstract void cleanup();

    /**
     * Checking whether the job object existed
     * @param job the target job
     * @return the flag of job existing
     */
    public abstract boolean containJob(Job job);

    public final Context getContext() {
        return mContextRef.get();
    }

    public final ChannelProvider getChannelProvider() {
        return mChannelProviderRef.get();
    }

    public final SyncCallback getSyncCallback() {
        return mCallback;
    }

    /**
     * Notify the current job has been executed, and to get prepared for next job
     */
    public void notifyCompletion() {
        LogTag.info("zkbest", "The job executed");
        signalCompletion();
    }

    /**
     * Notify the new jobs have been enqueue and ready to execute
     */
    public void notifyDataSetChanged() {
        LogTag.info("zkbest", "New job reached");
        signalNotEmpty();
    }

    /**
     * Cancelling the signal runs OnCancelListener, which wakes all waiters. mCancelled is also set
     * directly so the flag holds even when the signal was cancelled earlier.
     */
    public void terminate() {
        if (!mCancelSignal.isCanceled()) {
            mCancelSignal.cancel();
        }
        mCancelled.set(true);
        cleanup();
        clearJobs();
    }

    public void cancel() {
        mCancelSignal.cancel();
        terminate();
    }

    /**
     * Reports the same flag as isTerminated; there is no separate terminated state.
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean isTerminated() {
        return mCancelled.get();
    }

    /**
     * True once initialize has returned, whether it succeeded or not. It becomes false again after
     * the loop exits.
     */
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void run() {
        // Runs on the worker thread. mReady is set even when initialization fails.
        boolean valid = initialize();
        mReady = true;
        if (!valid) {
            // Failed to initialize the task
            LogTag.error("zkbest", "Failed to initialize the task:" + getClass());
            return;
        }

        E job;
        while (!mCancelled.get()) {
            try {
                job = awaitNextJob();
                if (job == null) {
                    continue;
                }

                // Only a pending job is started. A job still RUNNING or PAUSED skips doWork and
                // goes straight to the state checks.
                if (job.isPending()) {
                    job.changeState(Job.Status.RUNNING);
                    LogTag.info("zkbest", "Working...");
                    doWork(job, mCancelSignal);
                }

                job = currentJob();
                // Can be null because listener may perform some logic to
                // terminate all jobs.
                if (job == null) {
                    continue;
                }
                // An AWAIT job goes back to PENDING and is retried after a 3 s sleep, without
                // waiting for completion.
                if (job.isAwait()) {
                    job.changeState(Job.Status.PENDING);
                    ThreadHelper.sleep(3 * 1000);
                    LogTag.info("zkbest", "Awaiting...");
                    continue;
                }

                // Only a job still RUNNING after doWork waits for update() to report back. Jobs
                // that doWork already completed or cancelled fall through.
                if (job.isRunning()) {
                    awaitCompletion();
                }

                job = currentJob();
                if (job == null) {
                    continue;
                }

                // Finished and cancelled jobs leave the queue. Every other state is set back to
                // PENDING below, so the same head job is tried again on the next pass.
                if (job.isCompleted() || job.isCancelled()) {
                    dequeueJob();
                    continue;
                }

                // If pause() emptied the queue during the wait, currentJob is null and the loop
                // goes on.
                if (job.isPaused()) {
                    LogTag.info("zkbest", "Pausing...");
                    awaitResume();
                    job = currentJob();
                    if (job == null) {
                        continue;
                    }
                    job.changeState(Job.Status.PENDING);
                } else {
                    LogTag.info("zkbest", "To reset as pending.");
                    job = currentJob();
                    if (job == null) {
                        continue;
                    }
                    job.changeState(Job.Status.PENDING);
                }
            } catch (Exception e) {
                // Any exception in a pass is logged and followed by a 500 ms pause, so a job that
                // keeps failing does not spin the thread.
                e.printStackTrace();
                ThreadHelper.sleep(500);
            }
        }
        LogTag.info("zkbest", "The task for " + getClass() + " is cancelled");
        mReady = false;
        cleanup();
    }

    @Override
    public void update(Observable observable, Object data) {
        E job = peekJob();
        if (job == null || job.getJobInfo() == null) {
            return;
        }

        String jobId = job.getJobInfo().getJobId();
        // Only an update for the current job is handled.
        if (!jobId.equalsIgnoreCase(observable.getJobId())) {
            return;
        }

        // The job derives its next state from the transaction state. The task then stops observing
        // that transaction and wakes awaitCompletion.
        job.changeState(job.resolveState(observable, observable.getTransactionState(),
                mCallback, data));
        observable.detach(this);
        notifyCompletion();
    }

    /**
     * Only calls reset(). ActiveDataSyncTask clears its queue there, and DataCmdTask does nothing.
     */
    public void resume() {
        reset();
    }

    /**
     * Empties the queue and wakes every waiter. The loop then idles in awaitNextJob until new jobs
     * are enqueued.
     */
    public void pause() {
        clearJobs();
        signalNotPause();
        signalCompletion();
        signalNotEmpty();
    }
}
