/*
 * Matches the fingerprint image held in the authentication cache against enrolled people, one scan
 * per call. execute skips stale or missing images, runs doIdentify, and turns its code into a
 * State while writing SUCCEEDED or FAILED into the cache status. doIdentify shows the grey image
 * to the callback and takes a template, either extracted from the image or already acquired. It
 * identifies that template with the source threshold, then loads the matching local personnel and
 * stores them with a similarity. The paths that respond use the cache's callback directly, so one
 * must be set.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FingerprintIdentifyResult;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateCounter;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateScore;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

/**
 * Identifies a fingerprint from the cached image, or from a template that was already acquired.
 */
public class IdentifyFingerprintAction extends Action {

    private static final String TAG = IdentifyFingerprintAction.class.getSimpleName();

    /**
     * Holds the failure count across execute calls on this instance. In DEBUG, doIdentify also
     * calls incrementAndGet on it to number each score response.
     */
    private AuthenticateCounter mCounter = new AuthenticateCounter();


    @Override
    public State execute(Context context, AuthenticateCache authenticateCache) throws Exception {
        if (authenticateCache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }
        // A stale or missing image leaves the action PENDING. Unlike the face action, a missing
        // image does not throw.
        if (authenticateCache.mIsFingerImageStale) {
            return State.PENDING;
        }
        byte[] imageBuf = authenticateCache.getFingerImageBuf();
        if (imageBuf == null) {
            return State.PENDING;
        }
        int result = doIdentify(context, authenticateCache);
        if (result == UNREADY) {
            return State.PENDING;
        } else if (result == UNDETECTED) {
            // UNDETECTED covers cancellation, a missing template and a quality below 10, so all
            // three give the same fuzziness message rather than a failure.
            AuthenticateMessage authenticateMessage = new AuthenticateMessage(2, context.getString(R.string.workbench_authenticate_message_identify_fingerprint_fuzziness));
            AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, authenticateMessage);
            authenticateCache.mCallback.onResponse(this, authenticateCache.mVerifyType, authenticateResponse);
            return State.PENDING;
        } else if (result == UNMATCHED) {
            // The failure is counted before the check, so with the limit fixed at 1 the first
            // mismatch fails the action. The face action uses the source's fail limit instead.
            mCounter.fail();
            if (mCounter.getFailure() >= 1) {
                authenticateCache.setStatus(this, AuthenticateStatus.FAILED);
                return State.FAILED;
            }

            AuthenticateMessage authenticateMessage = new AuthenticateMessage(3, context.getString(R.string.workbench_authenticate_message_identify_fingerprint_failed));
            AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, authenticateMessage);
            authenticateCache.mCallback.onResponse(this, authenticateCache.mVerifyType, authenticateResponse);

            authenticateCache.setStatus(this, AuthenticateStatus.FAILED);
            playSound(context, R.raw.sound_identify_fingerprint_failed);
            return State.PENDING;
        } else if (result == MATCHED) {
            // One match is enough here, with no run of consecutive matches of one person as in the
            // face action.
            authenticateCache.setStatus(this, AuthenticateStatus.SUCCEEDED);
            return State.SUCCEEDED;
        }
        return State.PENDING;
    }

    @Override
    public Type getType() {
        return Type.FP;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }

    /**
     * Returns UNDETECTED, UNMATCHED or MATCHED. Cancellation is checked before image handling and
     * before identification, and it maps to UNDETECTED, so execute stays PENDING.
     */
    private int doIdentify(Context context, AuthenticateCache authenticateCache) {
        if (isCancelled()) {
            return UNDETECTED;
        }
        // The grey image is sent to the callback before extraction, so the user sees the scan even
        // when it later fails. A null bitmap is not sent.
        Bitmap fingerprintImage = ImageConverter.createGreyScaleBitmap(authenticateCache.getFingerImageBuf(), authenticateCache.mFingerImageWidth, authenticateCache.mFingerImageHeight);
        if (fingerprintImage != null) {
            AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_IMAGE, fingerprintImage);
            authenticateCache.mCallback.onResponse(this, authenticateCache.mVerifyType, authenticateResponse);
        }
        byte[] temp = null;
        // A one-element array passed to extractTemplate, which can report the scan quality through
        // it.
        final int quality[] = new int[1];
        // Extract template
        if (authenticateCache.getAcquiredFingerprintTemplate() == null) {
            temp = FingerprintRecognizer.getInstance().extractTemplate(authenticateCache.getFingerImageBuf(), authenticateCache.mFingerImageWidth, authenticateCache.mFingerImageHeight, quality);
        } else {
            temp = authenticateCache.getAcquiredFingerprintTemplate();
            quality[0] = 100;
        }
        if (temp == null) {
            return UNDETECTED;
        }

        // Quality below 10 is treated as an unreadable scan, not as a mismatch.
        if (quality[0] < 10) {
            return UNDETECTED;
        }
        if (isCancelled()) {
            return UNDETECTED;
        }
        // Identify fingerprint
        FingerprintIdentifyResult fingerprintIdentifyResult = FingerprintRecognizer.getInstance().identify(temp, authenticateCache.mSource.getFpIdentificationThreshold());
        String userPin = null;
        int score = 0;
        // A null result or an empty id is a mismatch. There is no local threshold recheck here,
        // unlike the face action.
        if (fingerprintIdentifyResult != null && !TextUtils.isEmpty(fingerprintIdentifyResult.getId())) {
            userPin = fingerprintIdentifyResult.getId();
            score = fingerprintIdentifyResult.getScore();
        } else {
            return UNMATCHED;
        }
        AuthenticateResponse authenticateResponse;
        // In DEBUG the pin and score are logged and sent to the callback as a score response
        // numbered by the counter.
        if (authenticateCache.mSource.DEBUG) {
            Log.d(TAG, "pin:" + userPin + ",score:" + score);
            AuthenticateScore authenticateScore = new AuthenticateScore(mCounter.incrementAndGet(), score);
            authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_FINGERPRINT_SCORE, authenticateScore);
            authenticateCache.mCallback.onResponse(IdentifyFingerprintAction.this, authenticateCache.mVerifyType, authenticateResponse);
        }
        if (TextUtils.isEmpty(userPin)) {
            return UNMATCHED;
        }
        // The person must exist locally and have a user profile to count as a match.
        Personnel personnel = WorkbenchRepository.getInstance().local().loadUserInfo(context, userPin);
        if (personnel == null) {
            return UNMATCHED;
        }
        if (personnel.getUserProfile() == null) {
            return UNMATCHED;
        }
        // Stores the matched person in the cache, after which execute marks the status SUCCEEDED.
        authenticateCache.setPersonInfo(this, personnel);
        // Score is mapped to a fraction, for example 85 becomes 0.85.
        float similarity = score * 1.0f / 100;
        authenticateCache.setFingerprintSimilarity(this, similarity);
        return MATCHED;
    }
}
