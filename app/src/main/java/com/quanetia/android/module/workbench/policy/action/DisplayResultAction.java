/*
 * Builds the final authentication result from the cache, delivers it through the cache callback,
 * and plays a sound that matches the status and verify type. It stamps the authentication time
 * first. It returns PENDING and sets the lock flag when the frame is stale, and TERMINATED when
 * the status is still UNKNOWN, when the action is cancelled, or when validateVerifyType fails. A
 * CA_FAILED status yields an error result that carries the cache's message; other statuses carry a
 * cloned person record and a face photo path. After delivery the step returns SUCCEEDED.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateResult;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;
import com.quanetia.android.util.ThreadHelper;

public class DisplayResultAction extends Action {

    private static final String TAG = "DisplayResultAction";

    /**
     * Defaults to COERCIVE; the one-argument constructor lets a policy run this step at another
     * level.
     */
    private Level mLevel = Level.COERCIVE;

    public DisplayResultAction() {
    }

    public DisplayResultAction(Level level) {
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
        // Set before any early return, so even a PENDING or TERMINATED run updates the timestamp.
        cache.setAuthenticateTimestamp(System.currentTimeMillis());

        if (cache.mIsPreviewImageStale) {
            cache.mLocked.set(true);
            return State.PENDING;
        }

        if (cache.getStatus() == AuthenticateStatus.UNKNOWN) {
            return State.TERMINATED;
        }

        AuthenticateResult result;
        if (cache.getStatus() == AuthenticateStatus.CA_FAILED) {
            result = new AuthenticateResult(
                    3,
                    cache.getErrorMessage(),
                    cache.getStatus(),
                    null,
                    null,
                    cache.getCapturePicture(DisplayResultAction.this));
        } else {
            Personnel person = cache.getPersonInfo() != null
                    ? (Personnel) cache.getPersonInfo().clone()
                    : null;
            String facePhotoPath = null;
            if (person != null && !TextUtils.isEmpty(person.getPin())) {
                // The path already in the cache is preferred. The repository is queried by pin
                // only when that path is empty, and there is no lookup at all without a pin.
                facePhotoPath = cache.getFacePhotoPath();
                if (TextUtils.isEmpty(facePhotoPath)) {
                    facePhotoPath = WorkbenchRepository.getInstance().local()
                            .getFacePhotoPath(context, person.getPin());
                }
            }
            result = new AuthenticateResult(
                    cache.getStatus(),
                    person,
                    facePhotoPath,
                    cache.getCapturePicture(DisplayResultAction.this));
        }

        // Checked after the result is built but before delivery, so a run that is cancelled, or
        // whose verify type no longer validates, sends nothing and plays no sound.
        if (isCancelled() || !cache.validateVerifyType()) {
            return State.TERMINATED;
        }

        AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_RESULT,
                result);
        if (cache.mCallback != null) {
            cache.mCallback.onResponse(this, cache.mVerifyType, response);
        }

        // Success sounds are chosen in this order: a duplicated punch wins over type-specific
        // sounds, then one-to-many types, then one-to-one types, then a generic sound.
        // checkToPlaySuccessSound is only evaluated for SUCCEEDED, and for face it also records
        // the pin and the time.
        if (cache.getStatus() == AuthenticateStatus.SUCCEEDED && checkToPlaySuccessSound(cache)) {
            if (cache.isDuplicatedAuthentication()) {
                playSound(context, R.raw.sound_punch_duplicated);
            } else if (VerifyType.isOneToMany(cache.mVerifyType)) {
                if (cache.mVerifyType == VerifyType.TYPE_FACE) {
                    playSound(context, R.raw.sound_identify_face_succeeded);
                } else if (cache.mVerifyType == VerifyType.TYPE_FP) {
                    playSound(context, R.raw.sound_identify_fingerprint_succeeded);
                } else if (cache.mVerifyType == VerifyType.TYPE_CARD) {
                    playSound(context, R.raw.sound_identify_ic_card_succeeded);
                } else {
                    playSound(context, R.raw.sound_identify_succeeded);
                }
            } else if (VerifyType.isOneToOne(cache.mVerifyType)) {
                if (cache.mVerifyType == VerifyType.TYPE_CTID) {
                    playSound(context, R.raw.sound_authenticate_ctid_succeeded);
                } else if (cache.mVerifyType == VerifyType.TYPE_IDCARD) {
                    playSound(context, R.raw.sound_authenticate_id_card_succeeded);
                } else {
                    playSound(context, R.raw.sound_verify_succeeded);
                }
                // The extra 500 ms wait, here and in the failure branch, still runs when playSound
                // skipped playing because of a later cancellation.
                ThreadHelper.sleep(500);
            } else {
                playSound(context, R.raw.sound_authenticate_succeeded);
            }
        }
        if (cache.getStatus() == AuthenticateStatus.FAILED
                || cache.getStatus() == AuthenticateStatus.CA_FAILED) {
            if (VerifyType.isOneToMany(cache.mVerifyType)) {
                playSound(context, R.raw.sound_user_not_enrolled);
            } else if (VerifyType.isOneToOne(cache.mVerifyType)) {
                // For one-to-one verification, CTID failures play nothing, and ordinary failures
                // of ID-card or card-combination verification are silent as well; the 500 ms wait
                // still applies.
                if (cache.mVerifyType != VerifyType.TYPE_CTID) {
                    if (cache.getStatus() == AuthenticateStatus.CA_FAILED) {
                        playSound(context, R.raw.sound_authenticate_ca_failed);
                    } else {
                        if (!VerifyType.isIdCardVerification(cache.mVerifyType)
                                && !VerifyType.isCardCombinationVerification(cache.mVerifyType)) {
                            playSound(context, R.raw.sound_verify_failed);
                        }
                    }
                }
                ThreadHelper.sleep(500);
            } else {
                playSound(context, R.raw.sound_authenticate_failed);
            }
        }
        return State.SUCCEEDED;
    }

    // Suppresses the success sound when the same face user is identified again within 3 seconds.
    private boolean checkToPlaySuccessSound(AuthenticateCache cache) {
        if (cache.getVerifyType() == VerifyType.TYPE_FACE
                && cache.getPersonInfo() != null) {
            String pin = cache.getPersonInfo().getPin();
            // Both values live in JVM system properties, so they persist across actions and runs
            // in the same process and are shared by every instance.
            String lastAuthenticatePin = System.getProperty("~LastAuthenticatePin");
            long time = System.currentTimeMillis();
            long lastTime = 0;
            try {
                lastTime = Long.parseLong(System.getProperty("~LastAuthenticateTimestamp", "0"));
            } catch (Exception e) {
                // a malformed timestamp counts as no previous authentication
            }

            if (pin == null) {
                pin = "";
            }
            // Example: for the same pin at 10000 ms after a stored 8500, the gap is 1500 < 3000,
            // so there is no sound and nothing is stored. At 12000 the gap is 3500, so the sound
            // plays and the new pin and time replace the old ones. Math.abs makes a stored time in
            // the future count as recent too.
            if (pin.equalsIgnoreCase(lastAuthenticatePin) && Math.abs(time - lastTime) < 3000) {
                return false;
            } else {
                System.setProperty("~LastAuthenticatePin", pin);
                System.setProperty("~LastAuthenticateTimestamp", String.valueOf(time));
            }
        }
        return true;
    }
}
