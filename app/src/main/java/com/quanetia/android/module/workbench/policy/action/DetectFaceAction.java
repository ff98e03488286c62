/*
 * Runs face detection on the cached preview frame and decides whether the face step can finish.
 * PENDING means a later frame should be tried: the frame is stale, no face was found, the callback
 * rejected the rectangle, or liveness fell below the configured score. When a callback and a
 * non-empty rectangle exist, the callback receives a face-bound response flagged true or false. On
 * success the rectangle is stored in the cache.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Rect;

import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;

public class DetectFaceAction extends Action {

    @Override
    public Type getType() {
        return Type.FACE;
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

        // A stale frame is not an error here; returning PENDING lets the caller retry once a fresh
        // frame is available.
        if (cache.mIsPreviewImageStale) {
            return State.PENDING;
        }

        if (cache.getPreviewFrameBuf() == null) {
            throw new IllegalStateException("The preview frame is unavailable.");
        }

        Rect faceRect = new Rect();
        long detectImg;
        // Both detectors take the same frame buffer, size and argument 75, fill faceRect, and
        // return a handle that getLiveness reads later; -1 means no face.
        if (cache.mSource.isLivenessEnabled()) {
            detectImg = IdVerifier.getInstance().detectLivenessFace(cache.getPreviewFrameBuf(),
                    cache.mPreviewFrameWidth, cache.mPreviewFrameHeight,
                    75, faceRect, null);
        } else {
            detectImg = IdVerifier.getInstance().detectFace(cache.getPreviewFrameBuf(),
                    cache.mPreviewFrameWidth, cache.mPreviewFrameHeight,
                    75, faceRect, null);
        }
        if (detectImg == -1) {
            // The motion detector is told the outcome of every detection, found or not, before any
            // cancel check.
            MotionDetectManager.getInstance().faceDetect(false);
            return State.PENDING;
        } else {
            MotionDetectManager.getInstance().faceDetect(true);
        }

        // Cancellation is checked after detection, so a cancel that arrives during the detector
        // call still stops the step here.
        if (isCancelled()) {
            return State.TERMINATED;
        }

        // Without a callback or a non-empty rectangle, liveness is still checked below when it is
        // enabled, and a score under the threshold stays PENDING so the next frame is tried.
        if (cache.mSource.isLivenessEnabled() && (cache.mCallback == null || faceRect.isEmpty())
                && IdVerifier.getInstance().getLiveness(detectImg) < cache.mSource.getLivenessScore()) {
            return State.PENDING;
        }

        // The size check and the reported liveness only run when there is a callback and a
        // non-empty rectangle. Otherwise the step succeeds with whatever rectangle detection
        // filled in.
        if (cache.mCallback != null && !faceRect.isEmpty()) {
            if (!cache.mCallback.validateFaceRect(faceRect)) {
                AuthenticateMessage authenticateMessage = new AuthenticateMessage(
                        2,
                        context.getString(R.string.workbench_authenticate_message_face_not_detected));
                AuthenticateResponse response = new AuthenticateResponse(
                        AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, authenticateMessage);
                if (cache.mCallback != null) {
                    cache.mCallback.onResponse(this, cache.mVerifyType, response);
                }
                return State.PENDING;
            }

            if (cache.mSource.isLivenessEnabled()) {
                if (isCancelled()) {
                    return State.TERMINATED;
                }
                // Example: with a configured score of 80, a liveness of 62 reports the rectangle
                // flagged false and stays PENDING, while 85 falls through to the response flagged
                // true.
                if (IdVerifier.getInstance().getLiveness(detectImg) < cache.mSource.getLivenessScore()) {
                    AuthenticateResponse response = new AuthenticateResponse(
                            AuthenticateResponse.CODE_FACE_BOUND, faceRect, Boolean.valueOf(false));
                    cache.mCallback.onResponse(this, cache.mVerifyType, response);
                    return State.PENDING;
                }
            }

            AuthenticateResponse response = new AuthenticateResponse(
                    AuthenticateResponse.CODE_FACE_BOUND, faceRect, Boolean.valueOf(true));
            cache.mCallback.onResponse(this, cache.mVerifyType, response);
        }

        // Also reached with no callback or an empty rectangle once liveness passed or is disabled,
        // so the cache may receive a zero-sized rectangle.
        cache.setFaceRect(this, faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);

        return State.SUCCEEDED;
    }
}
