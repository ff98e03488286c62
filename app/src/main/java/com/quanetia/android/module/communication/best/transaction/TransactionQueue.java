/*
 * Holds transactions in insertion order inside a MessageQueue, with every operation under a single
 * semaphore permit acquired uninterruptibly. Size is capped at 0xFFF: once a put pushes it past
 * that, the oldest entry is dropped. Lookup and removal by mid scan the list and act on the first
 * case-insensitive match. take and remove tell the optional Callback while still holding the
 * permit, so a callback that touches this queue again would block forever, since the permit is not
 * reentrant. clear and the size-cap eviction do not notify the callback.
 */
package com.quanetia.android.module.communication.best.transaction;

import com.quanetia.android.os.MessageQueue;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;

public class TransactionQueue {
    /**
     * 0xFFF = 4095: the put that makes the size 4096 removes index 0 again.
     */
    private static final int MAX_SIZE = 0xFFF;
    private MessageQueue<Transaction> mMessageQueue = new MessageQueue<Transaction>();
    private Semaphore mLock = new Semaphore(1);
    private Callback mCallback;

    public TransactionQueue() {

    }

    public TransactionQueue(Callback callback) {
        this();
        mCallback = callback;
    }

    /**
     * Returns the head without removing it, or null when peek throws NoSuchElementException on an
     * empty queue.
     */
    public Transaction get() {
        Transaction result = null;
        try {
            mLock.acquireUninterruptibly();
            result = mMessageQueue.peek() ;
        } catch (NoSuchElementException e) {

        } finally {
            mLock.release();
        }

        return result;
    }

    public Transaction get(int index) {
        try {
            mLock.acquireUninterruptibly();
            return mMessageQueue.get(index);
        } finally {
            mLock.release();
        }
    }

    /**
     * Linear scan for the first transaction whose mid equals the argument case-insensitively; a
     * null mid or no match gives null.
     */
    public Transaction get(String mid) {
        try {
            mLock.acquireUninterruptibly();
            final List<Transaction> list = mMessageQueue.list();
            int index = -1;
            int i = 0;
            for (Transaction transaction : list) {
                if (mid != null && transaction != null) {
                    if (mid.equalsIgnoreCase(transaction.getMid())) {
                        index = i;
                        break;
                    }
                }
                i++;
            }
            if (index != -1) {
                return mMessageQueue.get(index);
            }

            return null;
        } finally {
            mLock.release();
        }
    }

    /**
     * The permit is taken before the try, so the finally releases only a permit that was actually
     * acquired.
     */
    public void put(Transaction transaction) {
        mLock.acquireUninterruptibly();
        try {
            mMessageQueue.enqueue(transaction);
            if (mMessageQueue.size() > MAX_SIZE) {
                mMessageQueue.remove(0);
            }
        } finally {
            mLock.release();
        }
    }

    /**
     * Removes the head, and the callback receives whatever dequeue returned.
     */
    public Transaction take() {
        Transaction transaction = null;
        try {
            mLock.acquireUninterruptibly();
            transaction = mMessageQueue.dequeue();
            if (mCallback != null) {
                mCallback.onTransactionRemoved(transaction);
            }
        } finally {
            mLock.release();
        }

        return transaction;
    }

    /**
     * Removes by position, and the callback is told even when the removed value is null.
     */
    public Transaction take(int index) {
        Transaction transaction = null;
        try {
            mLock.acquireUninterruptibly();
            transaction = mMessageQueue.remove(index);
            if (mCallback != null) {
                mCallback.onTransactionRemoved(transaction);
            }
        } finally {
            mLock.release();
        }

        return transaction;
    }


    /**
     * Same matching as get(String), but removes the first match and tells the callback.
     */
    public Transaction take(String mid) {
        try {
            mLock.acquireUninterruptibly();
            final List<Transaction> list = mMessageQueue.list();
            int index = -1;
            int i = 0;
            for (Transaction transaction : list) {
                if (mid != null&&transaction!= null) {
                    if (mid.equalsIgnoreCase(transaction.getMid())) {
                        index = i;
                        break;
                    }
                }
                i++;
            }
            if (index != -1) {
                Transaction transaction = mMessageQueue.remove(index);
                if (mCallback != null) {
                    mCallback.onTransactionRemoved(transaction);
                }

                return transaction;
            }

            return null;
        } finally {
            mLock.release();
        }
    }

    /**
     * Returns true, and tells the callback, only when a non-null transaction was removed.
     */
    public boolean remove(int index) {
        try {
            mLock.acquireUninterruptibly();
            Transaction transaction = mMessageQueue.remove(index);
            boolean result = transaction != null;
            if (result && mCallback != null) {
                mCallback.onTransactionRemoved(transaction);
            }

            return result;
        } finally {
            mLock.release();
        }
    }

    /**
     * Returns true when a matching mid was found and removed; null mids never match.
     */
    public boolean remove(String mid) {
        try {
            mLock.acquireUninterruptibly();
            final List<Transaction> list = mMessageQueue.list();
            int index = -1;
            int i = 0;
            for (Transaction transaction : list) {
                if (mid != null&&transaction!= null) {
                    if (mid.equalsIgnoreCase(transaction.getMid())) {
                        index = i;
                        break;
                    }
                }
                i++;
            }

            if (index != -1) {
                Transaction transaction = mMessageQueue.remove(index);
                if (mCallback != null) {
                    mCallback.onTransactionRemoved(transaction);
                }

                return true;
            }

            return false;
        } finally {
            mLock.release();
        }
    }

    /**
     * The permit is released on return, so iterating, as TransactionManager.cleanup does, is not
     * guarded against a concurrent put or remove.
     */
    public Iterator<Transaction> iterator() {
        try {
            mLock.acquireUninterruptibly();
            return mMessageQueue.iterator();
        } finally {
            mLock.release();
        }
    }

    /**
     * Empties the queue without calling the callback for the removed transactions.
     */
    public void clear() {
        try {
            mLock.acquireUninterruptibly();
            mMessageQueue.clear();
        } finally {
            mLock.release();
        }
    }

    public boolean isEmpty() {
        try {
            mLock.acquireUninterruptibly();
            return mMessageQueue.isEmpty();
        } finally {
            mLock.release();
        }
    }
    public int size() {
        try {
            mLock.acquireUninterruptibly();
            return mMessageQueue.size();
        } finally {
            mLock.release();
        }
    }
    public interface Callback {
        void onTransactionRemoved(Transaction transaction);
    }
}
