/*
 * Checks the identity-card number held in the cache against the local blacklist and records the
 * outcome in the cache. On a hit it sends a message and an error state through the cache callback
 * when one is set, plays the blacklist sound, and fails the step. Otherwise the status becomes
 * SUCCEEDED and the step succeeds. A missing cache, card or number throws instead of returning a
 * state.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

public class BlacklistAction extends Action {

    public BlacklistAction() {
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }
        if (cache.getCitizenIdentityCard() == null) {
            throw new IllegalStateException("The id card info is unavailable.");
        }
        String identityNumber = cache.getCitizenIdentityCard().getIdentityNumber();
        if (TextUtils.isEmpty(identityNumber)) {
            throw new IllegalStateException("The identity number is empty.");
        }

        boolean isBlackListUser = WorkbenchRepository.getInstance().local().isBlacklist(context, identityNumber);
        if (isBlackListUser) {
            AuthenticateMessage authenticateMessage = new AuthenticateMessage(
                    4,
                    context.getString(R.string.workbench_authenticate_message_blacklist_user));
            AuthenticateResponse response = new AuthenticateResponse(
                    AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, authenticateMessage);
            if (cache.mCallback != null) {
                cache.mCallback.onResponse(this, cache.mVerifyType, response);
                cache.mCallback.updateStateError(
                        VerifyType.TYPE_IDCARD,
                        context.getString(R.string.workbench_verify_blacklist));
            }
            // Starts the sound and then blocks this thread for about 1000 ms, unless the action
            // was already cancelled, in which case neither happens.
            playSound(context, R.raw.sound_blacklist, 1000);
        }
        // The status is written whether or not a callback exists, so later steps see BLACKLIST or
        // SUCCEEDED even when nothing was shown.
        cache.setStatus(this, isBlackListUser
                ? AuthenticateStatus.BLACKLIST
                : AuthenticateStatus.SUCCEEDED);
        return isBlackListUser ? State.FAILED : State.SUCCEEDED;
    }
}
