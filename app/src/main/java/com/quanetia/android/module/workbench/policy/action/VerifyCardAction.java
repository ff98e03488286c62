/*
 * Looks up the person enrolled under the card number stored in the shared AuthenticateCache and
 * records the outcome in that cache. On a hit it stores the person and their face photo path,
 * which the face and fingerprint actions in this document read back through getPersonInfo and
 * getFacePhotoPath.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

public class VerifyCardAction extends Action {

    @Override
    public State execute(Context context, AuthenticateCache source) throws Exception {
        // A missing cache is a caller error, so the step aborts with an exception instead of
        // returning a State.
        if (source == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        String card = source.getCard();

        // An empty card number asks the callback, if one is set, to try again for this verify
        // type, then aborts.
        if (TextUtils.isEmpty(card)) {
            if (source.mCallback != null) {
                source.mCallback.onTryAgain(source.mVerifyType);
            }

            throw new IllegalStateException("The card info is unavailable.");
        }

        // Reports that card verification has started before the local lookup runs.
        AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_VERIFY_CARD, null);
        source.mCallback.onResponse(this, source.mVerifyType, response);

        Personnel personInfo = WorkbenchRepository.getInstance().local()
                .getPersonnelByCardNo(context, card);

        final boolean ok = personInfo != null;

        if (ok) {
            // The face photo path is fetched by the found person's pin, and both values are cached
            // before the callback shows them.
            String facePhotoPath = WorkbenchRepository.getInstance().local()
                    .getFacePhotoPath(context, personInfo.getPin());
            source.setFacePhotoPath(this, facePhotoPath);
            source.setPersonInfo(this, personInfo);

            source.mCallback.showPersonnelInfo(source.mVerifyType, personInfo, facePhotoPath);
        } else {
            source.mCallback.onVerifyCardFailed(source.mVerifyType);
            // The not-enrolled sound plays only for card-combination verify types; for other types
            // the failure is reported to the callback without sound.
            if (VerifyType.isCardCombinationVerification(source.mVerifyType)) {
                playSound(context, R.raw.sound_ic_card_not_enrolled);
            }
        }

        // The cache status and the returned State always agree: SUCCEEDED only when a person was
        // found.
        source.setStatus(
                this, ok ? AuthenticateStatus.SUCCEEDED : AuthenticateStatus.FAILED);

        return ok ? State.SUCCEEDED : State.FAILED;
    }

    @Override
    public Type getType() {
        return Type.CARD;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
