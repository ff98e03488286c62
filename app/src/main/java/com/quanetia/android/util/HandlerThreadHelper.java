/*
 * Factories that start a new HandlerThread per call and return a Handler bound to its Looper, so
 * posted messages and runnables run on that background thread, optionally through a Callback.
 */
package com.quanetia.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * HandlerThread classic structure.
 */

public class HandlerThreadHelper extends Handler {

    /**
     * Also the default thread name when none is given.
     */
    private static final String TAG = "HandlerThreadHandler";

    public static HandlerThreadHelper createHandler() {
        return createHandler(TAG);
    }

    public static HandlerThreadHelper createHandler(String name) {
        HandlerThread handlerThread = new HandlerThread(name);
        // Starting first is required: HandlerThread.getLooper returns null for a thread not yet
        // alive, and otherwise waits until the looper is ready.
        handlerThread.start();
        return new HandlerThreadHelper(handlerThread.getLooper());
    }

    public static HandlerThreadHelper createHandler(Callback callback) {
        return createHandler(TAG, callback);
    }

    public static HandlerThreadHelper createHandler(String name, Callback callback) {
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        return new HandlerThreadHelper(handlerThread.getLooper(), callback);
    }

    private HandlerThreadHelper(Looper looper) {
        super(looper);
    }

    private HandlerThreadHelper(Looper looper, Callback callback) {
        super(looper, callback);
    }

}
