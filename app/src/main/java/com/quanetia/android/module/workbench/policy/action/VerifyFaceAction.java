/*
 * Matches a live camera face against a reference face template held in the shared
 * AuthenticateCache. For ID-card verification the template comes from the ID photo; for
 * card-combination types it is loaded from local storage by the cached person's pin. execute
 * prepares that template once, prompts the user, then calls doVerify on the current preview frame.
 * doVerify detects a face, checks liveness and the face rect, extracts a template and scores it
 * against the reference. Each scored frame feeds mCounter, and execute returns SUCCEEDED or FAILED
 * only when the configured success or failure count is reached, otherwise PENDING.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateCounter;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateScore;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

public class VerifyFaceAction extends Action {
    private static final String TAG = VerifyFaceAction.class.getSimpleName();

    /**
     * Keeps match and mismatch tallies across execute calls on this instance, and supplies the
     * running number attached to debug score reports.
     */
    private final AuthenticateCounter mCounter = new AuthenticateCounter();
    /**
     * Selects which configured threshold doVerify compares scores with: the ID verify threshold
     * when true, the face verification threshold otherwise.
     */
    private final boolean mIsIdVerify;

    public VerifyFaceAction(boolean isIdVerify) {
        mIsIdVerify = isIdVerify;
    }

    /**
     * Returns UNDETECTED when the frame cannot be scored: cancelled, stale preview, no face, low
     * liveness, rect rejected or empty template. Otherwise it returns MATCHED or UNMATCHED by
     * comparing the similarity score with the threshold.
     */
    private int doVerify(Context context, AuthenticateCache source) {
        if (isCancelled()) {
            return UNDETECTED;
        }

        if (source.mIsPreviewImageStale) {
            return UNDETECTED;
        }

        Rect faceRect = new Rect();
        long faceHandle = -1;
        final int idCardVerificationMode = source.mSource.getIdCardVerificationMode();
        // The minimum face size passed to the detector is 75 when the ID-card verification mode is
        // 5, and 0 otherwise.
        final int minFaceSize = idCardVerificationMode == 5 ? 75 : 0;
        // Both detector calls fill faceRect and return -1 when no face is found; liveness-enabled
        // sources use the liveness detector.
        if (source.mSource.isLivenessEnabled()) {
            faceHandle = IdVerifier.getInstance().detectLivenessFace(
                    source.getPreviewFrameBuf(), source.mPreviewFrameWidth,
                    source.mPreviewFrameHeight, minFaceSize, faceRect, null);
        } else {
            faceHandle = IdVerifier.getInstance().detectFace(source.getPreviewFrameBuf(),
                    source.mPreviewFrameWidth, source.mPreviewFrameHeight, minFaceSize, faceRect, null);
        }

        // The detection result is reported to MotionDetectManager whether or not a face was found.
        if (faceHandle == -1) {
            MotionDetectManager.getInstance().faceDetect(false);
            return UNDETECTED;
        } else {
            MotionDetectManager.getInstance().faceDetect(true);
        }

        // Without a callback or a non-empty rect, liveness is still checked when it is enabled.
        if (source.mSource.isLivenessEnabled() && (source.mCallback == null || faceRect.isEmpty())
                && IdVerifier.getInstance().getLiveness(faceHandle) < source.mSource.getLivenessScore()) {
            return UNDETECTED;
        }

        // The rect check and the reported liveness run only when there is a callback and a
        // non-empty rect. Otherwise extraction goes ahead directly.
        if (source.mCallback != null && !faceRect.isEmpty()) {
            // A rect rejected by the callback produces a level-2 "face not detected" message, and
            // nothing else is done with this frame.
            if (!source.mCallback.validateFaceRect(faceRect)) {
                AuthenticateMessage message = new AuthenticateMessage(2,
                        context.getString(R.string.workbench_authenticate_message_face_not_detected));
                AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
                if (source.mCallback != null) {
                    source.mCallback.onResponse(this, source.mVerifyType, response);
                }

                return UNDETECTED;
            }

            if (source.mSource.isLivenessEnabled()) {
                float livenessScore = IdVerifier.getInstance().getLiveness(faceHandle);
                if (source.mSource.DEBUG) {
                    Log.d(TAG, "liveness:" + livenessScore);
                }

                // A face below the liveness score is sent as CODE_FACE_BOUND with false; an
                // accepted face is sent with true just below.
                if (livenessScore < source.mSource.getLivenessScore()) {
                    AuthenticateResponse response = new AuthenticateResponse(
                            AuthenticateResponse.CODE_FACE_BOUND, faceRect, false);
                    source.mCallback.onResponse(this, source.mVerifyType, response);

                    return UNDETECTED;
                }
            }

            AuthenticateResponse response = new AuthenticateResponse(
                    AuthenticateResponse.CODE_FACE_BOUND, faceRect, true);
            source.mCallback.onResponse(this, source.mVerifyType, response);
        }

        // The rect is cached before template extraction, so it is kept even when extraction then
        // yields nothing.
        source.setFaceRect(this, faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);

        byte[] template = IdVerifier.getInstance().extractTemplate(faceHandle);
        if (template == null || template.length == 0) {
            return UNDETECTED;
        }

        // Compares the cached reference template with this frame's template; the verifier's result
        // is truncated to an int.
        int score = (int) IdVerifier.getInstance().verify(
                source.getVerifiedFaceTemplate(), template);

        // In debug mode each scored frame sends CODE_FACE_SCORE carrying the counter value from
        // incrementAndGet and the raw score.
        if (source.mSource.DEBUG) {
            AuthenticateScore authenticateScore =
                    new AuthenticateScore(mCounter.incrementAndGet(), score);
            AuthenticateResponse response = new AuthenticateResponse(
                    AuthenticateResponse.CODE_FACE_SCORE, authenticateScore);
            source.mCallback.onResponse(this, source.mVerifyType, response);
        }

        int threshold = mIsIdVerify ? source.mSource.getFaceIdVerifyThreshold() : source.mSource.getFaceVerificationThreshold();
        // The cached similarity is the raw score converted by transferScore with the same
        // threshold, and it is written for matching and non-matching frames alike.
        source.setFaceSimilarity(this, source.transferScore(score, threshold));

        // A score equal to the threshold counts as a match: with threshold 70, a score of 70 is
        // MATCHED and 69 is UNMATCHED.
        if (score < threshold) {
            return UNMATCHED;
        } else {
            return MATCHED;
        }
    }

    @Override
    public State execute(Context context, AuthenticateCache source) throws Exception {
        if (source == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        // A stale preview returns PENDING before the buffer check, so a missing frame buffer
        // throws only when the preview is fresh.
        if (source.mIsPreviewImageStale) {
            return State.PENDING;
        }

        if (source.getPreviewFrameBuf() == null) {
            throw new IllegalStateException("The preview frame is unavailable.");
        }

        int verified;

        if (source.mVerifyType == VerifyType.TYPE_IDCARD) {
            // The reference template is built from the ID photo only while none is cached, so
            // later calls skip this block once extraction has succeeded.
            if (source.getVerifiedFaceTemplate() == null) {
                if (source.getIdPhotoBuf() == null) {
                    throw new IllegalStateException("The photo buffer is empty.");
                }

                Bitmap photo = IDPhotoHelper.bytes2bitmap(source.getIdPhotoBuf());

                if (photo == null) {
                    throw new IllegalStateException("The photo bitmap is empty.");
                }

                // The ID verify threshold is also pushed to IdVerifier as its verification
                // confidence before extraction.
                IdVerifier.getInstance()
                        .setVerificationConfidence(source.mSource.getFaceIdVerifyThreshold());

                int width = photo.getWidth(), height = photo.getHeight();
                // The BGR buffer is tried first. If it yields no template, the flipped copy from
                // BitmapHelper is used, or the unflipped photo when flipping returns null.
                if (source.getIdPhotoBgrBuf() != null) {
                    source.setVerifiedFaceTemplate(this,
                            IdVerifier.getInstance().extractTemplateFromBgr(source.getIdPhotoBgrBuf(),
                                    width, height, null));
                }

                if (source.getVerifiedFaceTemplate() == null) {
                    Bitmap flippedPhoto = BitmapHelper.flipBitmap(photo, -1, 1);

                    if (flippedPhoto == null) {
                        source.setVerifiedFaceTemplate(this,
                                IdVerifier.getInstance().extractTemplate(photo, width, height, null));
                    } else {
                        source.setVerifiedFaceTemplate(this,
                                IdVerifier.getInstance().extractTemplate(flippedPhoto, width, height, null));
                        // The flipped copy is recycled right after extraction; the decoded photo
                        // is recycled once either path finishes.
                        flippedPhoto.recycle();
                    }
                }

                photo.recycle();
            }

            // A null face status means the face step has not been announced yet; setting UNKNOWN
            // below keeps this prompt and sound to one per cache. The wording depends on whether
            // the ID-card fingerprint step already succeeded.
            if (source.getIdCardFaceVerificationStatus() == null) {
                AuthenticateMessage message = new AuthenticateMessage(2,
                        context.getString(source.getIdCardFingerprintVerificationStatus() == AuthenticateStatus.SUCCEEDED ?
                                R.string.workbench_authenticate_message_identify_fingerprint_succeeded_then_face
                                : R.string.workbench_authenticate_message_identify_face));
                AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
                if (source.mCallback != null) {
                    source.mCallback.onResponse(this, source.mVerifyType, response);
                }

                playSound(context, R.raw.sound_look_camera);

                source.setIdCardFaceVerificationStatus(this, AuthenticateStatus.UNKNOWN);
            }

            // When no template could be extracted the step stays PENDING, and the extraction block
            // runs again on the next call because the template is still null.
            if (source.getVerifiedFaceTemplate() == null) {
                Log.w(TAG, "The face template is empty.");
                return State.PENDING;
            }

            verified = doVerify(context, source);
        } else if (VerifyType.isCardCombinationVerificationWithFace(source.mVerifyType)) {
            // The template is loaded by the person's pin, and the look-at-camera sound plays only
            // when that load succeeds, so at most once per cache.
            if (source.getVerifiedFaceTemplate() == null) {
                if (source.getPersonInfo() == null
                        || TextUtils.isEmpty(source.getPersonInfo().getPin())) {
                    throw new IllegalStateException("The person info is empty.");
                }

                byte[] verifiedFaceTemplate = WorkbenchRepository.getInstance().local()
                        .getFaceTemplate(context, source.getPersonInfo().getPin());
                if (verifiedFaceTemplate != null) {
                    source.setVerifiedFaceTemplate(this, verifiedFaceTemplate);
                    playSound(context, R.raw.sound_look_camera);
                }
            }

            // A person with no enrolled face fails the whole verification at once, without going
            // through the counter.
            if (source.getVerifiedFaceTemplate() == null) {
                Log.w(TAG, "The face template is empty.");
                source.mCallback.updateStateError(source.mVerifyType,
                        context.getString(R.string.workbench_face_unenrolled));
                playSound(context, R.raw.sound_face_not_enrolled);
                source.setStatus(this, AuthenticateStatus.FAILED);
                return State.FAILED;
            }

            // In this branch the "face not detected" message is sent on every call, before the
            // frame is scored.
            AuthenticateMessage message = new AuthenticateMessage(2,
                    context.getString(R.string.workbench_authenticate_message_face_not_detected));
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
            if (source.mCallback != null) {
                source.mCallback.onResponse(this, source.mVerifyType, response);
            }

            verified = doVerify(context, source);
        } else {
            // Verify types that are neither ID card nor card-combination with face count as an
            // unmatched frame.
            verified = UNMATCHED;
        }

        // Unscorable frames leave the counter untouched and keep the action pending.
        if (verified == UNDETECTED) {
            return State.PENDING;
        }

        if (verified == UNMATCHED) {
            mCounter.fail();
        } else if (verified == MATCHED) {
            mCounter.succeed();
        }

        // The success limit is checked before the failure limit, so when both are reached the
        // action succeeds.
        if (mCounter.getSuccess() >= source.mSource.getFaceContinuousSuccessTimes()) {
            source.setStatus(this, AuthenticateStatus.SUCCEEDED);
            // For ID-card verification types the separate face status is kept in step with the
            // overall status.
            if (VerifyType.isIdCardVerification(source.mVerifyType)) {
                source.setIdCardFaceVerificationStatus(this, AuthenticateStatus.SUCCEEDED);
            }
            source.mCallback.showPersonnelInfo(source.mVerifyType, source.getPersonInfo(),
                    source.getFacePhotoPath());

            return State.SUCCEEDED;
        }

        if (mCounter.getFailure() >= source.mSource.getFaceContinuousFailTimes()) {
            source.setStatus(this, AuthenticateStatus.FAILED);
            if (VerifyType.isIdCardVerification(source.mVerifyType)) {
                source.setIdCardFaceVerificationStatus(this, AuthenticateStatus.FAILED);
            }
            source.mCallback.updateStateError(source.mVerifyType,
                    context.getString(R.string.workbench_verify_face_failed));
            playSound(context, R.raw.sound_verify_face_failed);

            return State.FAILED;
        }

        // Neither limit has been reached yet.
        return State.PENDING;
    }

    @Override
    public Type getType() {
        return Type.FACE;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
