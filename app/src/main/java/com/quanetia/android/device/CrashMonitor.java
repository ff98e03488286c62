/*
 * Detects a device that keeps reporting unavailable. The first unavailable status opens a streak
 * and stamps its time, and each later one is counted. Once a report arrives with more than five
 * counted and over three seconds since the streak began, onCrashed fires once and the streak
 * latches shut until an available status or reset. attach must run before setStatus because it
 * creates the counters that detach nulls. attach, setStatus and detach serialize on a one-permit
 * semaphore.
 */
package com.quanetia.android.device;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class CrashMonitor {
    private static final int ABNORMAL_TIMES_THRESHOLD = 5;
    private static final int CRASHED_DELAY = 3 * 1000;

    private static final int START_TIME = 0;
    private static final int STOP_TIME = -1;
    
    public static final int DEVICE_AVAILABLE = 0;
    public static final int DEVICE_UNAVAILABLE = 1;
    
    /**
     * Streak start time: START_TIME (0) while no streak is open, STOP_TIME (-1) after a crash was
     * reported, so later unavailable reports are ignored.
     */
    private AtomicLong mLastAbnormalTimeInMillis;
    private AtomicInteger mAbnormalCounter;

    private boolean mDestroyed = false;

    private OnCrashListener mListener;

    private Semaphore mLock = new Semaphore(1);

    public void setOnCrashListener(OnCrashListener listener) {
        mListener = listener;
    }

    public void attach() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mLastAbnormalTimeInMillis = new AtomicLong();
            mAbnormalCounter = new AtomicInteger();
            mDestroyed = false;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }
    
    public void setStatus(int status) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // After detach the counters are null, so calls return here before touching them.
            if (mDestroyed) {
                return;
            }
            
            if (status == DEVICE_AVAILABLE) {
                mAbnormalCounter.set(0);
                mLastAbnormalTimeInMillis.set(START_TIME);
                return;
            }
            
            long sinceTimeMills = mLastAbnormalTimeInMillis.get();
            if (sinceTimeMills == STOP_TIME) {
                return;
            }
            
            // The first unavailable report is counted too. Reports at 0, 1, 2, 3, 4 and 5 seconds
            // give counter 6 with 5000 ms elapsed on the last, so the listener fires then.
            int counter = mAbnormalCounter.incrementAndGet();
            long nowTimeInMills = System.currentTimeMillis();
            
            if (sinceTimeMills != START_TIME) {
                if (Math.abs(nowTimeInMills - sinceTimeMills) > CRASHED_DELAY 
                        && counter > ABNORMAL_TIMES_THRESHOLD) {
                    mLastAbnormalTimeInMillis.set(STOP_TIME);
                    // reset the counter
                    mAbnormalCounter.set(0);
                    if (mListener != null) {
                        mListener.onCrashed();
                    }
                }
                return;
            }
            
            // Reached only on the first unavailable report of a streak, since START_TIME marks no
            // open streak.
            mLastAbnormalTimeInMillis.set(nowTimeInMills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Reopens the streak without taking the semaphore and without clearing the destroyed flag;
     * null checks make it do nothing before attach or after detach.
     */
    public void reset() {
        if (mLastAbnormalTimeInMillis != null) {
            mLastAbnormalTimeInMillis.set(START_TIME);
        }

        if (mAbnormalCounter != null) {
            mAbnormalCounter.set(0);
        }
    }

    public void detach() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mDestroyed = true;
            mListener = null;
            mLastAbnormalTimeInMillis = null;
            mAbnormalCounter = null;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    public interface OnCrashListener {
        void onCrashed();
    }
}
