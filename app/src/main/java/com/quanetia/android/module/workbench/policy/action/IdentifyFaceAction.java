/*
 * Runs one face-identification attempt per execute call on the NV21 preview frame held in the
 * authentication cache. doIdentify detects a face (with liveness when the source enables it),
 * sends light, face-bound and score responses to the cache callback, extracts a template,
 * identifies it and loads the matching personnel into the cache. execute turns each outcome into
 * counter updates kept across calls and returns SUCCEEDED or FAILED once the source's success or
 * failure threshold is reached, otherwise PENDING so the next frame is tried.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.LiveFaceIdentifyResult;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.graphics.YuvImageHelper;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateCounter;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateScore;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.policy.action.ca.OnlineAuthenticationAction;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;
import com.quanetia.android.module.workbench.util.LightManager;

public class IdentifyFaceAction extends Action {

    private static final String TAG = IdentifyFaceAction.class.getSimpleName();
    /**
     * Id of the person from the previous match; starts at 0, and a match with a different id
     * restarts the counter, so successes only accumulate for one person.
     */
    private long mLastPersonnelId = 0;
    /**
     * Kept across execute calls; in debug mode doIdentify also takes a sequence number from it for
     * score reports.
     */
    private final AuthenticateCounter mCounter = new AuthenticateCounter();

    /**
     * Returns null when the rect is null or empty; otherwise the rect is first passed through
     * OnlineAuthenticationAction.adjustFaceBound with the frame size before cropping.
     */
    public static Bitmap cropFace(final byte[] nv21Image, final int imageWidth, final int imageHeight, final Rect faceRect) {
        Bitmap bitmap = null;
        if (faceRect != null && !faceRect.isEmpty()) {
            Rect efficientFaceRect = OnlineAuthenticationAction.adjustFaceBound(faceRect, imageWidth, imageHeight);

            int faceWidth = efficientFaceRect.width();
            int faceHeight = efficientFaceRect.height();
            // Rounds both sides down to a multiple of 4, e.g. 203 becomes 200, so the
            // 2x2-subsampled NV21 chroma rows and columns stay whole.
            faceWidth = faceWidth - faceWidth % 4;
            faceHeight = faceHeight - faceHeight % 4;
            // NV21 holds w*h luma bytes plus w*h/2 interleaved chroma bytes, e.g. 200x160 gives
            // 32000 + 16000 = 48000.
            byte cropImageBuf[] = new byte[faceWidth * faceHeight * 3 / 2];
            ImageConverter.cropNV21Image(nv21Image, cropImageBuf, imageWidth, imageHeight, efficientFaceRect.left, efficientFaceRect.top, faceWidth, faceHeight);
            bitmap = YuvImageHelper.asBitmap(cropImageBuf, faceWidth, faceHeight);
        }
        return bitmap;
    }

    @Override
    public State execute(Context context, AuthenticateCache authenticateCache) throws Exception {
        if (authenticateCache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }
        // A stale frame yields PENDING without running detection or touching the counter.
        if (authenticateCache.mIsPreviewImageStale) {
            return State.PENDING;
        }
        final byte[] previewFrameBuf = authenticateCache.getPreviewFrameBuf();
        if (previewFrameBuf == null) {
            throw new IllegalStateException("The preview frame is unavailable.");
        }
        // UNDETECTED leaves the counter unchanged, so frames without a usable face count neither
        // way.
        int result = doIdentify(context, authenticateCache);
        if (result == UNDETECTED) {
            return State.PENDING;
        } else if (result == UNMATCHED) {
            mCounter.fail();
        } else if (result == MATCHED) {
            final Personnel personInfo = authenticateCache.getPersonInfo();
            final long personnelId = personInfo.getId();
            // Repeat match of the same person adds a success; a new person resets the counter and
            // this match becomes its first success.
            if (personnelId == mLastPersonnelId) {
                mCounter.succeed();
            } else {
                // reset counter
                mLastPersonnelId = personnelId;
                mCounter.reset();
                mCounter.succeed();
            }
        }

        // Success is tested first, so if both limits are reached on the same call the result is
        // SUCCEEDED.
        if (mCounter.getSuccess() >= authenticateCache.mSource.getFaceContinuousSuccessTimes()) {
            authenticateCache.setStatus(this, AuthenticateStatus.SUCCEEDED);
            return State.SUCCEEDED;
        } else if (mCounter.getFailure() >= authenticateCache.mSource.getFaceContinuousFailTimes()) {
            authenticateCache.setStatus(this, AuthenticateStatus.FAILED);

            //return the captured face as result when the failed times reach the continuous fail limit
            if (authenticateCache.mCallback != null) {
                // Crops with the rect that doIdentify stored just before template extraction.
                authenticateCache.mCallback.onIdentifyFaceFailed(cropFace(authenticateCache.getPreviewFrameBuf(), authenticateCache.getPreviewFrameWidth(), authenticateCache.getPreviewFrameHeight(), authenticateCache.getFaceRect()));
            }

            return State.FAILED;
        }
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

    /**
     * Yields UNDETECTED, UNMATCHED or MATCHED; cancellation is checked between the costly steps
     * and always maps to UNDETECTED, which execute treats as PENDING.
     */
    private int doIdentify(Context context, AuthenticateCache authenticateCache) {
        if (isCancelled()) {
            return UNDETECTED;
        }
        final Rect faceRect = new Rect();
        long faceImageHandle;
        if (authenticateCache.mSource.isLivenessEnabled()) {
            faceImageHandle = FaceAnalyzer.getInstance().detectLivenessFace(authenticateCache.getPreviewFrameBuf(), authenticateCache.mPreviewFrameWidth, authenticateCache.mPreviewFrameHeight, 0, faceRect, null); // 检测活体
        } else {
            faceImageHandle = FaceAnalyzer.getInstance().detectFace(authenticateCache.getPreviewFrameBuf(), authenticateCache.mPreviewFrameWidth, authenticateCache.mPreviewFrameHeight, 0, faceRect, null);
        }
        // With no face, lightOff is sent only when the current time is outside the source's light
        // window, and the motion manager is told no face was seen.
        if (faceImageHandle == -1) {// -1 indicate that no face was detected
            if (authenticateCache.mCallback != null
                    && !LightManager.isTimeInRange(authenticateCache.mSource.getLightStartTime(), authenticateCache.mSource.getLightEndTime())) {
                authenticateCache.mCallback.lightOff();
            }
            MotionDetectManager.getInstance().faceDetect(false);
            return UNDETECTED;
        }
        MotionDetectManager.getInstance().faceDetect(true);
        // Without a callback or a non-empty rect, liveness is still checked when it is enabled.
        if (authenticateCache.mSource.isLivenessEnabled() && (authenticateCache.mCallback == null || faceRect.isEmpty())
                && FaceAnalyzer.getInstance().getLiveness(faceImageHandle) < authenticateCache.mSource.getLivenessScore()) {
            return UNDETECTED;
        }
        // Rect validation and the reported liveness run only with a callback and a non-empty
        // rect. Otherwise the flow goes straight to template extraction.
        if (authenticateCache.mCallback != null && !faceRect.isEmpty()) {
            if (!isCancelled()) {
                authenticateCache.mCallback.lightOn();
            }

            // Detect authentication validity by face rect
            if (!authenticateCache.mCallback.validateFaceRect(faceRect)) {
                return UNDETECTED;
            }
            boolean faceAccepted = true;
            if (authenticateCache.mSource.isLivenessEnabled()) {
                final float liveness = FaceAnalyzer.getInstance().getLiveness(faceImageHandle);
                if (authenticateCache.mSource.DEBUG) {
                    Log.d(TAG, "liveness:" + liveness);
                }

                if (liveness < authenticateCache.mSource.getLivenessScore()) {
                    faceAccepted = false;
                    // The bound is still reported, flagged as not accepted, before the attempt
                    // returns UNDETECTED.
                    AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_FACE_BOUND, faceRect, faceAccepted);
                    authenticateCache.mCallback.onResponse(IdentifyFaceAction.this, authenticateCache.mVerifyType, authenticateResponse);
                    return UNDETECTED;
                }
            }
            if (faceAccepted) {
                AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_FACE_BOUND, faceRect, faceAccepted);
                authenticateCache.mCallback.onResponse(IdentifyFaceAction.this, authenticateCache.mVerifyType, authenticateResponse);
            }
        }

        if (isCancelled()) {
            return UNDETECTED;
        }
        // The rect is stored before identification so the failure path in execute can crop this
        // face even when the match fails.
        authenticateCache.setFaceRect(this, faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
        // Extract template
        byte[] pbtFaceTmp = FaceAnalyzer.getInstance().extractTemplate(faceImageHandle);// 提取模板

        // A null or empty template falls through to UNDETECTED at the end rather than counting as
        // a failed match.
        if (pbtFaceTmp != null && pbtFaceTmp.length != 0) {
            int authenticateThreshold = authenticateCache.mSource.getFaceIdentificationThreshold();

            if (isCancelled()) {
                return UNDETECTED;
            }
            // No result from identify counts as UNMATCHED.
            LiveFaceIdentifyResult result = FaceAnalyzer.getInstance().identify(pbtFaceTmp, authenticateThreshold, 100);
            if (result == null) {
                return UNMATCHED;
            }
            String userPin = null;
            int score = 0;
            userPin = result.getId();
            // The score is truncated to an int before it is compared with the integer threshold.
            score = (int) result.getScore();
            if (authenticateCache.mSource.DEBUG) {
                Log.d(TAG, "pin:" + userPin + ",score:" + score);// 脸部评分
                AuthenticateScore authenticateScore = new AuthenticateScore(mCounter.incrementAndGet(), score);
                AuthenticateResponse authenticateResponse = new AuthenticateResponse(AuthenticateResponse.CODE_FACE_SCORE, authenticateScore);
                if (authenticateCache.mCallback != null) {
                    authenticateCache.mCallback.onResponse(IdentifyFaceAction.this, authenticateCache.mVerifyType, authenticateResponse);
                }
            }
            // A match needs a non-empty pin and a score at or above the threshold, e.g. threshold
            // 75 with score 74 gives UNMATCHED.
            boolean authenticateResult = !TextUtils.isEmpty(userPin) && score >= authenticateThreshold;
            if (authenticateResult) {
                if (isCancelled()) {
                    return UNDETECTED;
                }
                // A pin with no stored personnel, or personnel without a user profile, is treated
                // as UNMATCHED rather than undetected.
                Personnel personnel = WorkbenchRepository.getInstance().local().loadUserInfo(context, userPin);
                if (personnel == null) {
                    return UNMATCHED;
                }
                if (personnel.getUserProfile() == null) {
                    return UNMATCHED;
                }
                authenticateCache.setPersonInfo(this, personnel);
                // The cache converts the raw score, relative to the threshold, into the similarity
                // it keeps for this person.
                float similarity = authenticateCache.transferScore(score, authenticateThreshold);
                authenticateCache.setFaceSimilarity(this, similarity);
                return MATCHED;
            } else {
                return UNMATCHED;
            }
        }
        return UNDETECTED;
    }
}
