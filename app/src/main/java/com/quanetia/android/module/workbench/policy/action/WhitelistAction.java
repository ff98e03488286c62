/*
 * Checks the identity number from the cached ID card against the local whitelist and decides
 * whether verification may go on. An entry passes only if it exists, its usage count is nonzero,
 * and the current time is not before its start date and not after its end date; an empty date
 * leaves that side open. A rejection sends a message through the cache's callback, marks the ID
 * card step as errored, plays a sound, records FAILED on the cache, pauses and returns TERMINATED.
 * An acceptance reports progress 0, records SUCCEEDED and returns SUCCEEDED, and a missing cache,
 * card or number throws IllegalStateException.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;
import com.quanetia.android.util.ThreadHelper;

/**
 * The WhitelistAction is used to check whether the verified user is a valid user for a whitelist mode.
 */
public class WhitelistAction extends Action {

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if(cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        if(cache.getCitizenIdentityCard() == null) {
            throw new IllegalStateException("The id card info is unavailable.");
        }

        String identityNumber = cache.getCitizenIdentityCard().getIdentityNumber();

        if(TextUtils.isEmpty(identityNumber)) {
            throw new IllegalStateException("The identity number is empty.");
        }

        boolean isExpired = false;
        // A null result means the number is not whitelisted; isValidUser starts from this lookup
        // and later steps can only turn it false.
        Whitelist targetWhitelist = WorkbenchRepository.getInstance().local().getWhitelistByIdentityNumber(context, identityNumber);
        boolean isValidUser = (targetWhitelist != null);
        if (isValidUser) {
            try {
                // Any nonzero count, negative ones included, goes on to the date checks, while
                // zero skips them and marks the entry expired with isValidUser still true.
                if (targetWhitelist.getUsageCount() != 0) {
                    // A usage count of zero means the whitelist entry is used up.
                    long currentTime = System.currentTimeMillis();
                    // The defaults 0 and Long.MAX_VALUE make an empty start or end date an open
                    // bound.
                    long startTimeMillis = 0;
                    long endTimeMillis = Long.MAX_VALUE;


                    if (!TextUtils.isEmpty(targetWhitelist.getStartDate())) {
                        // A date that fails to parse throws into the catch below, skipping the
                        // remaining checks.
                        startTimeMillis = SettingManager.sWhitelistDateFormat.parse(targetWhitelist.getStartDate()).getTime();
                    }

                    if (!TextUtils.isEmpty(targetWhitelist.getEndDate())) {
                        endTimeMillis = SettingManager.sWhitelistDateFormat.parse(targetWhitelist.getEndDate()).getTime();
                    }

                    // Before the start date the user is not treated as a whitelist user.
                    if (currentTime < startTimeMillis) {
                        isValidUser = false;
                    }

                    // Expiry is only set for a user still valid after the start check, and a time
                    // exactly equal to the end millis is not expired.
                    isExpired = isValidUser && currentTime > endTimeMillis;
                } else {
                    isExpired = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After any exception isExpired is false and isValidUser keeps its value, so an
                // existing entry with an unparsable date is accepted.
                isExpired = false;
            }
        }

        // Not whitelisted and expired both report the same state error text and sound; only the
        // message passed to onResponse differs.
        if(!isValidUser) {
            AuthenticateMessage message = new AuthenticateMessage(3,
                    context.getString(R.string.workbench_authenticate_message_nonwhitelist_user));
            AuthenticateResponse reponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (cache.mCallback != null) {
                cache.mCallback.onResponse(this, cache.mVerifyType, reponse);
                cache.mCallback.updateStateError(VerifyType.TYPE_IDCARD, context.getString(R.string.workbench_verify_nonwhitelist));
            }
            playSound(context, R.raw.sound_nonwhitelist);
        } else if(isExpired) {
            AuthenticateMessage message = new AuthenticateMessage(3,
                    context.getString(R.string.workbench_authenticate_message_whitelist_expired));
            AuthenticateResponse reponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (cache.mCallback != null) {
                cache.mCallback.onResponse(this, cache.mVerifyType, reponse);
                cache.mCallback.updateStateError(VerifyType.TYPE_IDCARD, context.getString(R.string.workbench_verify_nonwhitelist));
            }
            playSound(context, R.raw.sound_nonwhitelist);
        }

        // Example: an entry with count 5 and no dates gives valid and not expired, so succeeded is
        // true.
        boolean succeeded = (isValidUser && !isExpired);

        if(succeeded) {
            if (cache.mCallback != null) {
                cache.mCallback.onProgress(this, cache.mVerifyType, 0.f);
            }
        }

        // The status is stored before the pause; OnlineAuthenticationAction only proceeds when it
        // reads SUCCEEDED here.
        cache.setStatus(this, succeeded ? AuthenticateStatus.SUCCEEDED : AuthenticateStatus.FAILED);

        if(!succeeded) {
            // wait for a period of time in order to display the message clearly.
            ThreadHelper.sleep(600);
        }

        // A rejection returns TERMINATED rather than FAILED.
        return succeeded ? State.SUCCEEDED : State.TERMINATED;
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
