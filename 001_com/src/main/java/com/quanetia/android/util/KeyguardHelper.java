package com.quanetia.android.util;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {

    private static final String KEYGUARD_LOCK = "kl";

    public static void disableKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Needs the DISABLE_KEYGUARD permission. Each call builds a new lock under the same tag.
        KeyguardManager.KeyguardLock lock = km.newKeyguardLock(KEYGUARD_LOCK);
        lock.disableKeyguard();
    }

    public static void enableKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = km.newKeyguardLock(KEYGUARD_LOCK);
        lock.reenableKeyguard();
    }

}
