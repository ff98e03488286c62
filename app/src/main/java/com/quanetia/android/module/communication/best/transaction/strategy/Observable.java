/*
 * Subject side of an observer pattern for job progress: it keeps the JobInfo of the job being run,
 * an extra payload, and a list of Observers. notifyObservers passes itself and the extra payload
 * to each observer in the order they were attached, and subclasses supply the TransactionState
 * that observers can read.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import com.quanetia.android.module.communication.best.TransactionState;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Observable {
    private JobInfo mJobInfo;
    private Object mExtraInfo;

    private final ArrayList<Observer> mObservers = new ArrayList<>();
    /**
     * Non-null only while notifyObservers is running; detach checks it to choose how to remove.
     */
    private Iterator<Observer> mIterator;

    public abstract TransactionState getTransactionState();

    public String getJobId() {
        return mJobInfo != null ? mJobInfo.getJobId() : null;
    }

    public JobInfo getJobInfo() {
        return mJobInfo;
    }

    public void withJobInfo(final JobInfo jobInfo) {
        this.mJobInfo = jobInfo;
    }

    public void setExtraInfo(Object obj) {
        this.mExtraInfo = obj;
    }

    /**
     * Duplicates are not checked, so attaching the same observer twice means two updates per
     * notification.
     */
    public void attach(final Observer observer) {
        mObservers.add(observer);
    }

    /**
     * During a notification pass this removes through the live iterator, which drops the element
     * it last returned, the observer whose update is running; removing from the list directly at
     * that point would make the next iteration step throw ConcurrentModificationException.
     */
    public void detach(final Observer observer) {
        if (mIterator != null) {
            mIterator.remove();
        } else {
            mObservers.remove(observer);
        }
    }

    /**
     * Remove all the previous added observers.
     */
    public void removeAllObservers() {
        mObservers.clear();
    }

    /**
     * The finally block resets the iterator even if an observer throws, so later detach calls go
     * back to removing from the list.
     */
    public void notifyObservers() {
        mIterator = mObservers.iterator();
        try {
            while (mIterator.hasNext()) {
                mIterator.next().update(this, mExtraInfo);
            }
        } finally {
            mIterator = null;
        }
    }

    @Override
    public void finalize() {
        try {
            if (mObservers != null) {
                mObservers.clear();
            }
            mJobInfo = null;
            mIterator = null;
            mExtraInfo = null;
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
