/*
 * Verifies a fingerprint in one of two ways, chosen by execute from the verify type in the shared
 * AuthenticateCache. For ID-card verification, verifyIdCardFingerprint loads the card's
 * fingerprint template into FingerprintSensorManager, prompts once, then acts on the ID-card
 * fingerprint status stored in the cache. For other types, doVerify turns the current finger
 * image, or an acquired template, into a match score against the person's pin, and resolveState
 * maps that result to a State. Both paths count outcomes in mCounter and return SUCCEEDED or
 * FAILED only when the configured success or failure count is reached. execute then writes the
 * terminal status to the cache and notifies the callback.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateCounter;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;
import com.quanetia.android.module.workbench.view.WorkbenchStateProgressView;

public class VerifyFingerprintAction extends Action {
    private static final String TAG = VerifyFingerprintAction.class.getSimpleName();

    /**
     * True between a loadFeature call and the matching unloadFeature call, so the card template is
     * loaded at most once per load cycle.
     */
    private boolean mFingerprintLoaded = false;
    private AuthenticateCounter mCounter = new AuthenticateCounter();

    /**
     * Does nothing when cancelled or when a feature is already loaded.
     */
    private void loadFingerprintIfNeeded(AuthenticateCache source) {
        if (isCancelled()) {
            return;
        }

        if (!mFingerprintLoaded) {
            FingerprintSensorManager.getInstance().loadFeature(source.getIdVerifiedFingerprintTemplate());
            mFingerprintLoaded = true;
        }
    }

    /**
     * When cancelled this returns early, so the feature stays loaded and the flag stays true.
     */
    private void unloadFingerprint() {
        if (isCancelled()) {
            return;
        }

        if (mFingerprintLoaded) {
            FingerprintSensorManager.getInstance().unloadFeature();
            mFingerprintLoaded = false;
        }
    }

    private State verifyIdCardFingerprint(Context context, AuthenticateCache source) {
        // The step is skipped, counting as SUCCEEDED with status SKIPPED, when isFinger15Supported
        // is false, the card carries no fingerprint template, or the sensor is disabled in the
        // device config.
        if (!FingerprintSensorManager.getInstance().isFinger15Supported()
                || source.getIdVerifiedFingerprintTemplate() == null
                || !DeviceConfig.getDefault().isFingerprintSensorEnabled(context)) {
            source.setIdCardFingerprintVerificationStatus(this, AuthenticateStatus.SKIPPED);
            return State.SUCCEEDED;
        }

        loadFingerprintIfNeeded(source);

        // A null status means the step has not been announced; the message, sound,
        // onPrepareVerifyIdCardFingerprint call and UNKNOWN status happen once. The text depends
        // on whether the ID-card face step already succeeded.
        if (source.getIdCardFingerprintVerificationStatus() == null) {
            AuthenticateMessage message = new AuthenticateMessage(2,
                    context.getString(source.getIdCardFaceVerificationStatus() == AuthenticateStatus.SUCCEEDED ?
                            R.string.workbench_authenticate_message_identify_face_succeeded_then_fingerprint
                            : R.string.workbench_authenticate_message_identify_fingerprint));
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (source.mCallback != null) {
                source.mCallback.onResponse(this, source.mVerifyType, response);
            }

            playSound(context, R.raw.sound_press_finger);
            source.mCallback.onPrepareVerifyIdCardFingerprint();

            source.setIdCardFingerprintVerificationStatus(this, AuthenticateStatus.UNKNOWN);
        }

        // A fresh finger image is sent to the callback as a greyscale bitmap for display.
        if (!source.mIsFingerImageStale) {
            Bitmap fingerImage = ImageConverter.createGreyScaleBitmap(source.getFingerImageBuf(),
                    source.mFingerImageWidth, source.mFingerImageHeight);

            if (fingerImage != null) {
                AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_IMAGE, fingerImage);
                source.mCallback.onResponse(this, source.mVerifyType, response);
            }
        }

        // Only a FAILED or SUCCEEDED status is counted; any other value returns PENDING without
        // touching the counter. The flag passed tells the callback whether the finger image is
        // fresh.
        if (source.getIdCardFingerprintVerificationStatus() == AuthenticateStatus.FAILED) {
            mCounter.fail();
            source.mCallback.onVerifyIdCardFingerprintFailed(!source.mIsFingerImageStale);
        } else if (source.getIdCardFingerprintVerificationStatus() == AuthenticateStatus.SUCCEEDED) {
            mCounter.succeed();
            source.mCallback.onVerifyIdCardFingerprintSucceeded(!source.mIsFingerImageStale);
        } else {
            return State.PENDING;
        }

        final int successTimes = mCounter.getSuccess();
        final int failedTimes = mCounter.getFailure();

        // Success is checked before failure. In ID-card verification mode 3 a success also sends
        // the "fingerprint succeeded, then face" message, and both terminal outcomes unload the
        // feature.
        if (successTimes >= source.mSource.getFpContinuousSuccessTimes()) {
            if (source.mSource.getIdCardVerificationMode() == 3) {
                AuthenticateMessage message = new AuthenticateMessage(2,
                        context.getString(R.string.workbench_authenticate_message_identify_fingerprint_succeeded_then_face));
                AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
                if (source.mCallback != null) {
                    source.mCallback.onResponse(this, source.mVerifyType, response);
                }
            }

            unloadFingerprint();
            return State.SUCCEEDED;
        } else if (failedTimes >= source.mSource.getFpContinuousFailTimes()) {
            playSound(context, R.raw.sound_verify_fingerprint_failed);
            unloadFingerprint();
            return State.FAILED;
        } else if (successTimes > 0 && successTimes < source.mSource.getFpContinuousSuccessTimes()) {
            AuthenticateMessage message = new AuthenticateMessage(2,
                    context.getString(R.string.workbench_authenticate_message_identify_fingerprint_succeeded_then_fingerprint));
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (source.mCallback != null) {
                source.mCallback.onResponse(this, source.mVerifyType, response);
            }

            source.mCallback.updateStateProgressState(VerifyType.TYPE_IDCARD, WorkbenchStateProgressView.STATE_ENABLED);
            return State.PENDING;
        } else if (failedTimes > 0 && failedTimes < source.mSource.getFpContinuousFailTimes()) {
            AuthenticateMessage message = new AuthenticateMessage(3,
                    context.getString(R.string.workbench_authenticate_message_identify_fingerprint_failed));
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (source.mCallback != null) {
                source.mCallback.onResponse(this, source.mVerifyType, response);
            }

            source.mCallback.updateStateProgressState(VerifyType.TYPE_IDCARD, WorkbenchStateProgressView.STATE_FAILURE);
            playSound(context, R.raw.sound_fingerprint_not_matched);
            return State.PENDING;
        }

        return State.PENDING;
    }

    /**
     * Returns UNDETECTED when cancelled, when the finger image is stale or missing, when no
     * template is produced, or when the quality score is below 10. Otherwise it returns MATCHED or
     * UNMATCHED against the fingerprint threshold.
     */
    private int doVerify(Context context, AuthenticateCache source) {
        if (isCancelled()) {
            return UNDETECTED;
        }

        if (source.mIsFingerImageStale) {
            return UNDETECTED;
        }

        if (source.getFingerImageBuf() == null) {
            return UNDETECTED;
        }

        Bitmap fingerImage = ImageConverter.createGreyScaleBitmap(source.getFingerImageBuf(),
                source.mFingerImageWidth, source.mFingerImageHeight);

        if (fingerImage != null) {
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_FINGER_IMAGE, fingerImage);
            source.mCallback.onResponse(this, source.mVerifyType, response);
        }

        int score[] = new int[1];
        byte[] template;

        // An acquired template in the cache is used as is and given score 100, so it always passes
        // the quality check. Otherwise the template is extracted from the raw image, with score
        // passed in to receive a value; score[0] starts at 0.
        if (source.getAcquiredFingerprintTemplate() == null) {
            template = FingerprintRecognizer.getInstance().extractTemplate(source.getFingerImageBuf(),
                    source.mFingerImageWidth, source.mFingerImageHeight, score);
        } else {
            template = source.getAcquiredFingerprintTemplate();
            score[0] = 100;
        }

        if (template == null) {
            return UNDETECTED;
        }

        // A score below 10 is treated as no usable finger, and the frame is not matched.
        if (score[0] < 10) {
            return UNDETECTED;
        }

        // Cancellation is checked again after the costly extraction, before matching.
        if (isCancelled()) {
            return UNDETECTED;
        }

        // The template is matched against the person's pin, with the configured threshold passed
        // along. getPersonInfo must therefore be non-null here.
        int matchedScore = FingerprintRecognizer.getInstance()
                .verify(source.getPersonInfo().getPin(), template, source.mSource.getFpVerificationThreshold());

        // The stored similarity is the score divided by 100: 85 becomes 0.85.
        source.setFingerprintSimilarity(this,  matchedScore * 1.0f / 100);

        if (matchedScore >= source.mSource.getFpVerificationThreshold()) {
            return MATCHED;
        } else {
            return UNMATCHED;
        }
    }

    private State resolveState(Context context, AuthenticateCache source, int verified) {
        if (verified == UNDETECTED) {
            return State.PENDING;
        }

        // Each unmatched result adds a failure and marks the progress view as FAILURE; an
        // UNDETECTED result changes nothing.
        if (verified == UNMATCHED) {
            mCounter.fail();

            // The not-matched sound plays only below the failure limit, and the final failure
            // plays the verify-failed sound instead. With a limit of 3, failures 1 and 2 play
            // not-matched and failure 3 plays verify-failed.
            if (mCounter.getFailure() < source.mSource.getFpContinuousFailTimes()) {
                playSound(context, R.raw.sound_fingerprint_not_matched);
            }

            source.mCallback.updateStateProgressState(
                    source.mVerifyType, WorkbenchStateProgressView.STATE_FAILURE);
        } else if (verified == MATCHED) {
            mCounter.succeed();
        }

        // Success is checked before failure, mirroring the ID-card path.
        if (mCounter.getSuccess() >= source.mSource.getFpContinuousSuccessTimes()) {
            return State.SUCCEEDED;
        }

        if (mCounter.getFailure() >= source.mSource.getFpContinuousFailTimes()) {
            playSound(context, R.raw.sound_verify_fingerprint_failed);
            return State.FAILED;
        }

        return State.PENDING;
    }

    @Override
    public State execute(Context context, AuthenticateCache source) throws Exception {
        if (source == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        if (source.mSource == null) {
            throw new IllegalStateException("The authenticate source is unavailable.");
        }

        State state;

        if (source.mVerifyType == VerifyType.TYPE_IDCARD) {
            state = verifyIdCardFingerprint(context, source);
        } else {
            if (VerifyType.isCardCombinationVerificationWithFp(source.mVerifyType)) {
                // The enrollment check runs only while no template is cached, so the press-finger
                // sound plays once per cache.
                if (source.getVerifiedFingerprintTemplate() == null) {
                    if (source.getPersonInfo() == null
                            || TextUtils.isEmpty(source.getPersonInfo().getPin())) {
                        throw new IllegalStateException("The person info is empty.");
                    }

                    if (WorkbenchRepository.getInstance().local()
                            .hasFingerprintEnrolled(context, source.getPersonInfo().getPin())) {
                        // Placeholder template marking the fingerprint as enrolled; matching is done by pin.
                        source.setVerifiedFingerprintTemplate(this, new byte[1]);
                        playSound(context, R.raw.sound_press_finger);
                    }
                }

                // A person with no enrolled fingerprint fails here with its own error text.
                // Returning early skips the shared FAILED handling below, so "verify fingerprint
                // failed" is not shown.
                if (source.getVerifiedFingerprintTemplate() == null) {
                    Log.w(TAG, "The fp template is empty.");
                    source.mCallback.updateStateError(source.mVerifyType,
                            context.getString(R.string.workbench_fingerprint_unenrolled));
                    playSound(context, R.raw.sound_fingerprint_not_enrolled);
                    source.setStatus(this, AuthenticateStatus.FAILED);
                    return State.FAILED;
                }
            }

            // Types that are not card-combination with fingerprint skip the enrollment check.
            // doVerify still reads getPersonInfo().getPin(), so the person must already be cached.
            int verified = doVerify(context, source);
            state = resolveState(context, source, verified);
        }

        // Terminal states from either path update the cache status and callback, including the
        // skipped ID-card case, which counts as SUCCEEDED. PENDING leaves both untouched.
        if (state == State.FAILED) {
            source.setStatus(this, AuthenticateStatus.FAILED);
            source.mCallback.updateStateError(source.mVerifyType,
                    context.getString(R.string.workbench_verify_fingerprint_failed));
        } else if (state == State.SUCCEEDED) {
            source.setStatus(this, AuthenticateStatus.SUCCEEDED);
            source.mCallback.showPersonnelInfo(source.mVerifyType, source.getPersonInfo(),
                    source.getFacePhotoPath());
        }

        return state;
    }

    @Override
    public Type getType() {
        return Type.FP;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
