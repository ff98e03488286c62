/*
 * Defines the base for one step of an authentication run: each subclass reports a type and a
 * level, and executes against a shared AuthenticateCache to return a State. A volatile cancel flag
 * can be set from any thread. Subclasses poll it, and so does playSound, which neither plays nor
 * sleeps once the flag is set.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;

import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.util.ThreadHelper;

public abstract class Action {

    public enum Type {
        NONE, FACE, FP, CARD, DEVICE, NET, ENTITY
    }

    public enum Level {
        NONCOERCIVE, COERCIVE
    }

    public enum State {
        SUCCEEDED, FAILED, PENDING, TERMINATED;
    }


    public abstract Type getType();

    public abstract Level getLevel();

    public abstract State execute(Context context, AuthenticateCache cache) throws Exception;

    public static int UNREADY = 0;
    public static int UNDETECTED = 1;
    public static int UNMATCHED = 2;
    public static int MATCHED = 3;

    /**
     * Volatile so that a cancel() made on another thread is seen by the thread running execute.
     */
    private volatile boolean mCancelled = false;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void playSound(Context context, int resId, int sleep) {
        if (isCancelled()) {
            return;
        }
        SoundPlayer.play(context, resId);
        ThreadHelper.sleep(sleep);
    }

    public void playSound(Context context, int resId) {
        playSound(context, resId, 0);
    }
}
