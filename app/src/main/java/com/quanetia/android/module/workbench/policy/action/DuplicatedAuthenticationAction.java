/*
 * Marks in the cache whether a successful authentication repeats one already recorded within the
 * source's duplicate interval. Nothing is checked unless the status is SUCCEEDED and the interval
 * is positive. The repository lookup key depends on the verify type: the identity-card number for
 * ID card, the CTID identity number for CTID, and the user profile id for every other type. The
 * step returns SUCCEEDED whenever it does not throw, and missing inputs throw.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

public class DuplicatedAuthenticationAction extends Action {

    /**
     * NONCOERCIVE unless the constructor that takes a level is used.
     */
    private Level mLevel = Level.NONCOERCIVE;

    public DuplicatedAuthenticationAction() {
    }

    public DuplicatedAuthenticationAction(Level level) {
        mLevel = level;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }

    @Override
    public Level getLevel() {
        return mLevel;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }
        // The source is required because the interval is read from it. This check runs before the
        // status check, so a missing source throws even for failed runs.
        if (cache.mSource == null) {
            throw new IllegalStateException("The authenticate source is unavailable.");
        }
        // Example: a FAILED status, or an interval of 0, skips the lookup and never calls
        // setDuplicatedAuthentication.
        if (cache.getStatus() != AuthenticateStatus.SUCCEEDED
                || cache.mSource.getDuplicatedAuthenticationInterval() <= 0) {
            return State.SUCCEEDED;
        }

        // The ID-card and CTID branches differ only in where the identity number comes from; both
        // pass it, with the interval, to the same repository lookup.
        if (cache.mVerifyType == VerifyType.TYPE_IDCARD) {
            if (cache.getCitizenIdentityCard() == null) {
                throw new IllegalStateException("The id card info is unavailable.");
            }
            String identityNumber = cache.getCitizenIdentityCard().getIdentityNumber();
            if (TextUtils.isEmpty(identityNumber)) {
                throw new IllegalStateException("The identity number is empty.");
            }
            boolean isDuplicatedAuthentication = WorkbenchRepository.getInstance().local()
                    .isDuplicatedAuthentication(
                            context,
                            identityNumber,
                            cache.mSource.getDuplicatedAuthenticationInterval());
            cache.setDuplicatedAuthentication(
                    this,
                    isDuplicatedAuthentication);
        } else if (cache.mVerifyType == VerifyType.TYPE_CTID) {
            if (cache.getCtidInfo() == null) {
                throw new IllegalStateException("The ctid info is unavailable.");
            }
            String identityNumber = cache.getCtidInfo().getIdentityNumber();
            if (TextUtils.isEmpty(identityNumber)) {
                throw new IllegalStateException("The identity number is empty.");
            }
            boolean isDuplicatedAuthentication = WorkbenchRepository.getInstance().local()
                    .isDuplicatedAuthentication(
                            context,
                            identityNumber,
                            cache.mSource.getDuplicatedAuthenticationInterval());
            cache.setDuplicatedAuthentication(
                    this,
                    isDuplicatedAuthentication);
        } else {
            if (cache.getPersonInfo() == null) {
                throw new IllegalStateException("The person info is unavailable.");
            }
            long userId = cache.getPersonInfo().getUserProfile().getId();
            // An id of 0 is rejected with an exception rather than looked up.
            if (userId == 0) {
                throw new IllegalStateException("The user id is invalid.");
            }
            boolean isDuplicatedAuthentication = WorkbenchRepository.getInstance().local()
                    .isDuplicatedAuthentication(
                            context,
                            userId,
                            cache.mSource.getDuplicatedAuthenticationInterval());
            cache.setDuplicatedAuthentication(
                    this,
                    isDuplicatedAuthentication);
        }

        return State.SUCCEEDED;
    }
}
