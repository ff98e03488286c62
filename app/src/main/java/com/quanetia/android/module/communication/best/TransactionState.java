/*
 * Holds one transaction's state as one of seven int codes, from INITIALIZED (0) to IGNORE (6). A
 * new instance starts at INITIALIZED, and getState() and setState() are synchronized on the
 * instance so that threads see each other's updates.
 */
package com.quanetia.android.module.communication.best;

public class TransactionState {

    public static final int INITIALIZED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int DONE = 3;
    public static final int REJECTED = 4;
    public static final int AWAIT = 5;
    public static final int IGNORE = 6;
    private int mState = INITIALIZED;

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        if (state < INITIALIZED && state > IGNORE) {
            throw new IllegalArgumentException("Bad state: " + state);
        }
        mState = state;
    }
}
