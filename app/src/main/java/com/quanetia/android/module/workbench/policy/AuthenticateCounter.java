/*
 * Counts consecutive authentication successes and failures within a time window. Each outcome
 * clears the streak of the opposite kind, and a gap of at least the interval since the last
 * outcome of either kind restarts the streak at one. A separate attempt counter changes only
 * through incrementAndGet and reset.
 */
package com.quanetia.android.module.workbench.policy;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthenticateCounter {
    private static final int DEFAULT_INTERVAL = 5000;
    private final AtomicInteger mSuccessCounter = new AtomicInteger(0);
    private final AtomicInteger mFailureCounter = new AtomicInteger(0);
    private final AtomicInteger mTimesCounter = new AtomicInteger(0);
    private final int mInterval;
    /**
     * Shared by succeed and fail, so a success followed by a failure is timed from the success.
     */
    private long mLastTimeMillis;

    public AuthenticateCounter(int interval) {
        mInterval = interval;
    }

    public AuthenticateCounter() {
        this(DEFAULT_INTERVAL);
    }

    /**
     * With the 5000 ms default, calls 2000 ms apart return 1, then 2, and a call 6000 ms after
     * that returns 1 again because 6000 is at least 5000.
     */
    public int succeed() {
        mFailureCounter.set(0);

        long time = System.currentTimeMillis();
        // Math.abs makes a backwards clock jump of at least the interval also count as a gap.
        long span = Math.abs(time - mLastTimeMillis);
        if (span >= mInterval) {
            mSuccessCounter.set(0);
        }
        mLastTimeMillis = time;
        return mSuccessCounter.incrementAndGet();
    }

    public int fail() {
        mSuccessCounter.set(0);

        long time = System.currentTimeMillis();
        long span = Math.abs(time - mLastTimeMillis);
        if (span >= mInterval) {
            mFailureCounter.set(0);
        }
        mLastTimeMillis = time;
        return mFailureCounter.incrementAndGet();
    }

    public int getSuccess() {
        return mSuccessCounter.get();
    }

    public int getFailure() {
        return mFailureCounter.get();
    }

    public int incrementAndGet() {
        return mTimesCounter.incrementAndGet();
    }

    /**
     * Leaves mLastTimeMillis untouched, so the next succeed or fail still measures its gap from
     * the last recorded outcome.
     */
    public void reset() {
        mSuccessCounter.set(0);
        mFailureCounter.set(0);
        mTimesCounter.set(0);
    }
}
