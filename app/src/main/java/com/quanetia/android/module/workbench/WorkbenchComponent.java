package com.quanetia.android.module.workbench;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quanetia.android.common.base.ZKBioIdComponent;

/**
 * Owns a background HandlerThread, a main-thread Handler and a LocalBroadcastManager, and
 * publishes itself through a static field. All of these are null before onCreate and after
 * onTerminate.
 */
public class WorkbenchComponent extends ZKBioIdComponent {
    private static final String TAG = WorkbenchComponent.class.getSimpleName();

    private static WorkbenchComponent sComponent;

    private Handler mUIHandler;
    private Handler mWorkHandler;
    private HandlerThread mWorkHandlerThread;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a work thread for work
        mWorkHandlerThread = new HandlerThread("WorkbenchHandlerThread");
        // The thread must be started before getLooper(). A thread that has not started has no
        // looper to return.
        mWorkHandlerThread.start();
        mWorkHandler = new Handler(mWorkHandlerThread.getLooper());

        // Create a UI handler for UI operations
        mUIHandler = new Handler(Looper.getMainLooper());

        // Create a local broadcast manager
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApp());

        // Keep a static reference to this component
        sComponent = this;
    }

    @Override
    public void onTerminate() {
        // Release the UI handler
        if (mUIHandler != null) {
            mUIHandler = null;
        }

        // Release the work handler
        if (mWorkHandler != null) {
            mWorkHandler = null;
        }

        // Quit the looper.
        if (mWorkHandlerThread != null) {
            // quitSafely lets messages that are already due finish and drops later ones. The join
            // waits at most 300 ms. A thread still alive after that is only logged, and the
            // reference is dropped anyway.
            mWorkHandlerThread.quitSafely();
            try {
                mWorkHandlerThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mWorkHandlerThread.isAlive()) {
                Log.e(TAG, "Failed to stop the looper.");
            }
            mWorkHandlerThread = null;
        }
        super.onTerminate();
        // This is cleared last, so getComponent() still returns this instance while
        // super.onTerminate() runs.
        sComponent = null;
    }

    /**
     * Get the component instance.
     */
    public static WorkbenchComponent getComponent() {
        // Returns null before onCreate and after onTerminate.
        return sComponent;
    }

    /**
     * Get the handler for UI operations
     */
    public Handler getUIHandler() {
        return mUIHandler;
    }

    /**
     * Get the handler for work
     */
    public Handler getBackgroundHandler() {
        return mWorkHandler;
    }

    /**
     * Get local broadcast manager.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        return mLocalBroadcastManager;
    }
}
