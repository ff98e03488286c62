/*
 * Passes its configured verify type to the callback's updateStateProgress and always returns
 * SUCCEEDED, so the chain moves on right away.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;

import com.quanetia.android.module.workbench.policy.AuthenticateCache;

public class StateProgressAction extends Action {
    private int verifyType;
    private int progress;

    public StateProgressAction(int verifyType, int progress) {
        this.verifyType = verifyType;
        this.progress = progress;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
    	
        // A missing callback is tolerated, and the step still succeeds.
        if (cache.mCallback != null) {
            cache.mCallback.updateStateProgress(this.verifyType);
        }

        return State.SUCCEEDED;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
