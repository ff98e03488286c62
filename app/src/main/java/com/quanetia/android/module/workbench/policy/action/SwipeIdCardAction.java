/*
 * Waits for an ID card whose number matches the expected visitor. It returns PENDING until a card
 * is read, and PENDING again after reporting an error if the numbers differ. On a match it hands
 * the card, photo and fingerprint flag to the callback and returns SUCCEEDED.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;

public class SwipeIdCardAction extends Action {
    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        // The visitor info must be present because its identity number is the value the card is
        // checked against.
        if (cache.getVisitorInfo() == null) {
            throw new IllegalStateException("The visitor info is unavailable.");
        }

        // No card has been read yet, so the action stays pending and is run again later.
        if (cache.getCitizenIdentityCard() == null) {
            return State.PENDING;
        }

        // The card number must equal the visitor's number, ignoring case.
        if (cache.getVisitorInfo().getVisitorIdentityNumber()
                .equalsIgnoreCase(cache.getCitizenIdentityCard().getIdentityNumber())) {
        	
        	// ID Card is read successfully.
            if (cache.mCallback != null) {
            	
                // The last argument is true only when a non-empty verified fingerprint template is
                // cached.
                cache.mCallback.onIdCardRead(cache.getCitizenIdentityCard(), cache.getIdPhotoBuf(),
                        cache.getIdVerifiedFingerprintTemplate() != null
                                && cache.getIdVerifiedFingerprintTemplate().length > 0);
            }
            return State.SUCCEEDED;
        }

        // A mismatched card reports an inconsistency error and stays PENDING, so a different card
        // can be presented.
        if (cache.mCallback != null) {
            cache.mCallback.updateStateError(cache.getVerifyType(),
                    context.getString(R.string.workbench_verify_id_card_inconsistent));
        }

        return State.PENDING;
    }

    @Override
    public Type getType() {
        return Type.DEVICE;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
