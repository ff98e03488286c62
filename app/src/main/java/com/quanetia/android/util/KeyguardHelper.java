/*
 * Turns the device lock screen off and back on through one KeyguardLock kept in a static field, so
 * a later enable call reuses the lock that disabled it.
 */
package com.quanetia.android.util;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {

    private static final String KEYGUARD_LOCK = "kl";

    private static KeyguardManager.KeyguardLock sLock;

    public static void disableKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Needs the DISABLE_KEYGUARD permission. One lock is built and kept for later re-enabling.
        if (sLock == null) {
            sLock = km.newKeyguardLock(KEYGUARD_LOCK);
        }
        sLock.disableKeyguard();
    }

    public static void enableKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Without an earlier disable call, a new lock with the same tag is built just to
        // re-enable.
        KeyguardManager.KeyguardLock lock = sLock != null ? sLock : km.newKeyguardLock(KEYGUARD_LOCK);
        lock.reenableKeyguard();
    }

}
