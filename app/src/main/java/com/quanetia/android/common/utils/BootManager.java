/*
 * Stores one boot flag in shared preferences (file "pref_file_boot", key "isBoot") through a
 * lazily created singleton. Reads and writes share a single semaphore permit, so within this
 * process they never overlap.
 */
package com.quanetia.android.common.utils;

import android.content.Context;

import com.quanetia.android.util.SharedPreferencesHelper;

import java.util.concurrent.Semaphore;

public class BootManager {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile BootManager sInstance;

    public static BootManager getInstance() {
        if (sInstance == null) {
            synchronized (BootManager.class) {
                if (sInstance == null) {
                    sInstance = new BootManager();
                }
            }
        }
        return sInstance;
    }

    private BootManager() {

    }

    /**
     * A single permit, so at most one read or write holds it at a time.
     */
    private Semaphore mLock = new Semaphore(1);

    public boolean isBooted(Context context) {
        try {
            mLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait reports false, the same value as an unset flag.
            return false;
        }
        try {
            return SharedPreferencesHelper.getBoolean(context, "pref_file_boot", "isBoot", false);
        } finally {
            mLock.release();
        }
    }

    public void setBooted(Context context, boolean isBooted) {
        try {
            mLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait drops the write without any signal to the caller.
            return;
        }
        try {
            SharedPreferencesHelper.setBooleanValue(context, "pref_file_boot", "isBoot", isBooted);
        } finally {
            mLock.release();
        }
    }

}
