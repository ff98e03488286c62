/*
 * Keeps a priority queue of silent data-sync jobs, one per table that has unsynced rows, and runs
 * each job by building a table-specific Transaction and sending it over the current channel.
 * reset, which initialize also calls, rebuilds the queue from the sync providers, marks the rows
 * being synced and stamps each job with a decreasing priority. doWork then runs one job and
 * records its outcome as the job's status. Every queue operation holds the one-permit semaphore,
 * so the PriorityQueue, which is not thread-safe, is touched by one thread at a time.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import android.content.Context;
import android.support.v4.os.CancellationSignal;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ChannelProvider;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;
import com.quanetia.android.module.communication.provider.TableSyncProvider;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Silent sync task for data messages.
 *
 */
public class SilentDataSyncTask extends AbstractBlockingTask<SilentDataSyncJob> {

    /**
     * Starting value for the priority counter. enqueueJob decrements before use, so the first job
     * after a reset gets Long.MAX_VALUE - 1, the next Long.MAX_VALUE - 2, and so on.
     */
    private static final long JOB_PRIORITY_BASE = Long.MAX_VALUE;

    /**
     * Ordered by SilentDataSyncJob's natural ordering, since no comparator is given, and read or
     * changed only while mSemaphore is held.
     */
    private final Queue<SilentDataSyncJob> mMessageQueue = new PriorityQueue<>();

    /**
     * With one permit it works as a mutex around mMessageQueue. A Semaphore is not reentrant, so a
     * method holding the permit must not call another queue method of this class.
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * Set back to JOB_PRIORITY_BASE by reset, so priorities restart with each rebuilt queue.
     */
    private final AtomicLong mPriorityGenerator = new AtomicLong(JOB_PRIORITY_BASE);

    public SilentDataSyncTask(Context context, ChannelProvider channelProvider, SyncCallback callback) {
        super(context, channelProvider, callback);
    }

    /**
     * Cancels the job when there is no context or channel provider, no job info, or no transaction
     * class for the table. Otherwise it creates a transaction by reflection, hands it the job info
     * and sends it. If send returns true, the job's status is left unchanged here.
     */
    @Override
    protected void doWork(SilentDataSyncJob syncJob, CancellationSignal signal) {
        if (getContext() == null || getChannelProvider() == null) {
            LogTag.error("zkbest", "The channel is closed");
            syncJob.changeState(Job.Status.CANCELLED);
            return;
        }
        SilentDataSyncJobInfo jobInfo = syncJob.getJobInfo();
        if (jobInfo == null) {
            syncJob.changeState(Job.Status.CANCELLED);
            return;
        }
        // The table name picks the transaction class. If that class has no accessible no-arg
        // constructor, newInstance throws, the catch below swallows it and the job ends cancelled.
        Class<?> transactionCls = DataSyncFactory.getTransaction(jobInfo.getTableName());
        if (transactionCls == null) {
            LogTag.error("zkbest", "No transaction for " + jobInfo.getTableName());
            syncJob.changeState(Job.Status.CANCELLED);
            return;
        }
        boolean success = false;
        try {
            Transaction txn = (Transaction) transactionCls.newInstance();
            // Attached before sending so the transaction is tied to this task; it is detached
            // again only when send returns false.
            txn.attach(this);
            txn.withJobInfo((JobInfo) jobInfo.clone());
            success = TransactionManager.getInstance().send(getContext(), getChannelProvider().getChannel(), txn);
            // A false result is sorted by the transaction's state. DONE and IGNORE resolve and
            // complete the job, AWAIT parks it, and any other state falls through to cancellation
            // below.
            if (!success) {
                txn.detach(this);
                int state = txn.getTransactionState().getState();
                if (TransactionState.DONE == state) {
                    // Narrows the job's range so that its end equals the sync key before the
                    // outcome is resolved. For example, start 10, end 50 and sync 30 become end
                    // 30.
                    jobInfo.setEndKey(jobInfo.getSyncKey()); // set the limit
                    syncJob.resolveState(txn, txn.getTransactionState(), getSyncCallback(), null);
                    syncJob.changeState(Job.Status.COMPLETED);
                    return;
                } else if (TransactionState.AWAIT == state) {
                    // AWAIT resolves nothing and passes nothing to the callback; the job only
                    // changes status.
                    syncJob.changeState(Job.Status.AWAIT);
                    return;
                } else if (TransactionState.IGNORE == state) {
                    syncJob.resolveState(txn, txn.getTransactionState(), getSyncCallback(), null);
                    syncJob.changeState(Job.Status.COMPLETED);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed reflective creation or cast, leaves success false,
            // so the job is cancelled below.
            e.printStackTrace();
        }
        // Reached with success false when send failed in a state other than DONE, AWAIT or IGNORE,
        // or when an exception was thrown.
        if (!success) {
            LogTag.error("zkbest", "Failed to subscribe the silent job");
            syncJob.changeState(Job.Status.CANCELLED);
        }
    }

    /**
     * Always reports success, because reset catches and logs its own errors. A failed reset just
     * leaves fewer jobs queued, or none.
     */
    @Override
    protected boolean initialize() {
        reset();
        return true;
    }

    /**
     * Rebuilds the queue from scratch. A provider is skipped when it reports no unsynced info or
     * an end key of zero or less. For the rest, the job spans the start key to the end key and
     * carries the stored sync key. An exception stops the loop, but jobs already enqueued for
     * earlier providers stay queued and their rows stay marked.
     */
    @Override
    public void reset() {
        try {
            // 1. clear all the jobs
            clearJobs();
            // 2. reset the priority generator
            mPriorityGenerator.set(JOB_PRIORITY_BASE);
            // 3. initialize the queue
            List<TableSyncProvider> syncProviders = DataSyncFactory.getAllDataSyncProviderInOrder(getContext());
            // With no providers the queue simply stays empty after the clear above.
            if (ListUtils.isEmpty(syncProviders)) {
                return;
            }
            for (TableSyncProvider syncProvider : syncProviders) {
                SilentMessageQueue messageQueue = syncProvider.queryUnsyncInfo();
                SilentDataSyncJob silentDataSyncJob = new SilentDataSyncJob();
                SilentDataSyncJobInfo silentDataSyncJobInfo = new SilentDataSyncJobInfo();
                // For example, a table reporting end key 0 gets no job and its rows are not
                // marked.
                if (messageQueue == null || messageQueue.getTableEndKey() <= 0) {
                    continue;
                }
                silentDataSyncJobInfo.setTableName(messageQueue.getTableName());
                silentDataSyncJobInfo.setStartKey(messageQueue.getTableStartKey());
                silentDataSyncJobInfo.setEndKey(messageQueue.getTableEndKey());
                silentDataSyncJobInfo.setSyncKey(messageQueue.getTableSyncKey());
                silentDataSyncJob.setJobInfo(silentDataSyncJobInfo);
                // mark the unsynced rows as silent
                if (messageQueue.getTableStartKey() == messageQueue.getTableEndKey()) {
                    // only contain one record
                    syncProvider.updateSyncFlagByRowId(messageQueue.getTableStartKey(), BaseEntity.FLAG_SILENT_SYNCING);
                } else {
                    // contain multiple records
                    syncProvider.updateSyncFlagAsSilent(messageQueue.getTableStartKey(), messageQueue.getTableEndKey());
                }
                // enqueue the silent job
                enqueueJob(silentDataSyncJob);
            }
        } catch (Exception e) {
            LogTag.error("zkbest", "Initialize the silent data task error:" + e.getMessage());
        }
    }

    /**
     * Only empties the queue; the priority counter and the rows' sync flags are left as they are.
     */
    @Override
    protected void cleanup() {
        clearJobs();
    }

    /**
     * Returns false for null or when interrupted while waiting for the permit. The priority is
     * taken inside the lock, so across threads the stamping order always matches the insertion
     * order.
     */
    @Override
    public boolean enqueueJob(SilentDataSyncJob msg) {
        if (msg == null) {
            return false;
        }
        boolean enqueueSuccess = false;
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            msg.setPriority(mPriorityGenerator.decrementAndGet());
            enqueueSuccess = mMessageQueue.offer(msg);
            if (enqueueSuccess) {
                // Listeners are notified while the permit is still held, and only when offer
                // accepted the job.
                notifyDataSetChanged();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that acquire cleared when it threw, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Releases only after a successful acquire. Releasing an unheld permit would add a
            // second permit and let two threads into the queue at once.
            if (acquired) {
                mSemaphore.release();
            }
        }
        return enqueueSuccess;
    }

    /**
     * Removes and discards the head job. On an empty queue poll returns null and nothing changes.
     */
    @Override
    public void dequeueJob() {
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            mMessageQueue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
    }

    /**
     * Returns the head without removing it, or null when the queue is empty or the wait was
     * interrupted. The finally block releases the permit after the return value has been read.
     */
    @Override
    public SilentDataSyncJob peekJob() {
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            return mMessageQueue.peek();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Copies the queue into a new list. PriorityQueue iteration follows heap layout, not priority
     * order. Returns null rather than an empty list if interrupted before acquiring.
     */
    @Override
    public List<SilentDataSyncJob> listJobs() {
        List<SilentDataSyncJob> list = null;
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            list = new ArrayList<>();
            for (SilentDataSyncJob task : mMessageQueue) {
                list.add(task);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
        return list;
    }

    @Override
    public void clearJobs() {
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            mMessageQueue.clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
    }

    /**
     * Returns 0 if interrupted while waiting for the permit.
     */
    @Override
    public int sizeOfJobs() {
        int size = 0;
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            size = mMessageQueue.size();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
        return size;
    }

    /**
     * Reports false, as if empty, when interrupted while waiting for the permit.
     */
    @Override
    public boolean hasJob() {
        boolean isEmpty = true;
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            isEmpty = mMessageQueue.isEmpty();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
        return !isEmpty;
    }

    /**
     * Linear scan using the given job's equals. Returning from inside the loop still runs the
     * finally release. Returns false when interrupted.
     */
    @Override
    public boolean containJob(Job job) {
        boolean acquired = false;
        try {
            mSemaphore.acquire();
            acquired = true;
            for (SilentDataSyncJob task : mMessageQueue) {
                if (job.equals(task)) {
                    return true;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                mSemaphore.release();
            }
        }
        return false;
    }
}
