/*
 * Crops the face from a cached NV21 preview frame, JPEG-compresses and Base64-encodes it, then
 * sends it with a name and identity number to the verification service through CtidAuthManager.
 * execute validates the cache, runs doCtid and records the outcome on the cache, playing a failure
 * sound for anything but success. doCtid returns FAILED for a missing face box, empty crop, failed
 * encoding or rejected match. It returns TERMINATED on cancellation, or after reporting a missing
 * network, server host or credentials to the callback.
 */
package com.quanetia.android.module.workbench.policy.action.ctid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.crypto.Base64Helper;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.graphics.YuvImageHelper;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.net.NetworkHelper;

import java.io.IOException;
import java.util.Map;

/**
 * Verifies the captured face against the ctid server.
 */
public class CtidAuthAction extends Action {

    private static final String TAG = "CtidAuthAction";

    /**
     * Size target in bytes for the face JPEG, 15 × 1024 = 15360; doCtid recompresses a larger
     * crop.
     */
    private static final int MAX_BYTES_SIZE = 15 * 1024;

    /**
     * Widens the face box by 60 px up, 20 px left, 40 px down and 20 px right, then adds each
     * edge's remainder mod 4 to it. Example: top 73 becomes 13, plus 13 % 4 = 1, giving 14; left
     * 15 becomes -5, is reset to 10, then becomes 12.
     */
    public static Rect adjustFaceBound(Rect faceRect, int previewWidth, int previewHeight) {
        Rect rect = new Rect();
        rect.top = faceRect.top;
        rect.bottom = faceRect.bottom;
        rect.left = faceRect.left;
        rect.right = faceRect.right;


        rect.top -= 60;
        if (rect.top <= 0)
            rect.top = 10;
        rect.top = rect.top + (rect.top % 4);

        rect.left -= 20;
        if (rect.left <= 0)
            rect.left = 10;

        rect.left = rect.left + (rect.left % 4);

        // With previewHeight 480, bottom 445 grows to 485, and 485 + 1 would exceed 480, so it
        // becomes 470 and then 472. Bottom 438 grows to 478 and ends at exactly 480.
        rect.bottom += 40;
        // An edge that the remainder step below would push past the frame moves to 10 inside it
        // first.
        if (rect.bottom + (rect.bottom % 4) > previewHeight)
            rect.bottom = previewHeight - 10;
        rect.bottom = rect.bottom + (rect.bottom % 4);

        rect.right += 20;
        if (rect.right + (rect.right % 4) > previewWidth)
            rect.right = previewWidth - 10;
        rect.right = rect.right + (rect.right % 4);

        return rect;
    }

    /**
     * Returns null for a missing or empty box. Otherwise it crops the adjusted box, trimmed down
     * to multiples of 4, out of the frame and returns JPEG bytes at quality 30.
     */
    public static byte[] cropFace(byte[] yuvData, int previewWidth, int previewHeight, Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        rect = adjustFaceBound(rect, previewWidth, previewHeight);
        int width = rect.width();
        int hight = rect.height();

        width -= width % 4;
        hight -= hight % 4;

        // NV21 needs width × height luma bytes plus half that again for chroma, so a 200 × 160
        // crop needs 48000 bytes.
        byte[] faceFrameBuf = new byte[width * hight * 3 / 2];
        ImageConverter.cropNV21Image(
                yuvData, faceFrameBuf,
                previewWidth, previewHeight,
                rect.left, rect.top, width, hight);
        // If the size-limited compression throws IOException, the same image is compressed again
        // without the size limit.
        try {
            return YuvImageHelper.compressYuvToJpeg(faceFrameBuf, width, hight, 30, MAX_BYTES_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
            return YuvImageHelper.compressYuvToJpeg(faceFrameBuf, width, hight, 30);
        }
    }

    private State doCtid(Context context, AuthenticateCache cache) {
        Rect faceRect = cache.getFaceRect();
        if (faceRect == null || faceRect.isEmpty()) {
            return State.FAILED;
        }

        // ---- crop face image ----
        byte[] faceImageBytes = cropFace(
                cache.getPreviewFrameBuf(),
                cache.getPreviewFrameWidth(), cache.getPreviewFrameHeight(),
                faceRect);
        if (faceImageBytes == null) {
            return State.FAILED;
        }
        if (isCancelled()) {
            return State.TERMINATED;
        }

        // ---- encode face-image to string ----
        String faceBitmapString = Base64Helper.encodeToString(faceImageBytes, Base64.NO_WRAP);
        if (faceBitmapString == null) {
            return State.FAILED;
        }
        if (isCancelled()) {
            return State.TERMINATED;
        }
        Bitmap faceBitmap = BitmapHelper.asBitmap(faceImageBytes);
        // JPEG bytes that fit in 15360 bytes are sent as they are. Larger ones are recompressed
        // from the bitmap, and the string is replaced only when the new encoding is non-null.
        // faceBitmap stays the uncompressed decode that is shown to the callback.
        if (faceImageBytes.length > MAX_BYTES_SIZE) {
            byte[] compressedImage = BitmapHelper.compressBitmapBySize(faceBitmap, MAX_BYTES_SIZE);
            String compressedImageString = Base64Helper.encodeToString(compressedImage, Base64.NO_WRAP);
            if (compressedImageString != null) {
                faceBitmapString = compressedImageString;
            }
        }

        if (cache.mCallback != null) {
            cache.mCallback.onFaceCaptured(cache.mVerifyType, faceBitmap);
        }

        // ---- check network ----
        if (!NetworkHelper.isConnected(context)) {
            if (cache.mCallback != null) {
                cache.mCallback.updateStateError(cache.mVerifyType, context.getString(R.string.workbench_verify_network_error));
            }
            return State.TERMINATED;
        }

        // ---- check ctid server availability ----
        NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(context, 4);
        if (TextUtils.isEmpty(serverInfo.getHost())) {
            if (cache.mCallback != null) {
                cache.mCallback.updateStateError(cache.mVerifyType, context.getString(R.string.workbench_verify_server_not_available));
            }
            return State.TERMINATED;
        }
        String url = serverInfo.getUrl();
        Map<String, String> params = serverInfo.getParams();
        String appKey = null;
        String appSecret = null;
        if (params != null) {
            appKey = params.get("appKey");
            appSecret = params.get("appSecret");
            // The key and secret are pushed into the shared manager whenever params exists, before
            // the emptiness check below, so the manager can receive null or empty values on a run
            // that then terminates.
            CtidAuthManager.getInstance().setAppKey(appKey);
            CtidAuthManager.getInstance().setAppSecret(appSecret);
        }

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            if (cache.mCallback != null) {
                cache.mCallback.updateStateError(cache.mVerifyType, context.getString(R.string.workbench_verify_parameter_error));
            }
            return State.TERMINATED;
        }

        // ---- check ctid ----
        boolean success;
        // CTID verify types take the number and name from the CTID info; every other type reads
        // them from the citizen identity card.
        if (VerifyType.isCtid(cache.mVerifyType)) {
            success = CtidAuthManager.getInstance().auth(context,
                    url,
                    cache.getCtidInfo().getIdentityNumber(),
                    cache.getCtidInfo().getName(),
                    faceBitmapString);
        } else {
            success = CtidAuthManager.getInstance().auth(context,
                    url,
                    cache.getCitizenIdentityCard().getIdentityNumber(),
                    cache.getCitizenIdentityCard().getName(),
                    faceBitmapString);
        }
        if (isCancelled()) {
            return State.TERMINATED;
        }
        if (!success) {
            if (cache.mCallback != null) {
                cache.mCallback.updateStateError(cache.mVerifyType, context.getString(R.string.workbench_auth_ctid_failed));
            }
        }

        return success ? State.SUCCEEDED : State.FAILED;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        // CTID types pass this check when either the CTID info or the QR code info is present;
        // id-card types need the citizen identity card.
        if (VerifyType.isCtid(cache.mVerifyType) && cache.getCtidInfo() == null && cache.getmQrcodeInfo() == null) {
            throw new IllegalStateException("The ctid info is unavailable.");
        } else if (VerifyType.isIdCardVerification(cache.mVerifyType) && cache.getCitizenIdentityCard() == null) {
            throw new IllegalStateException("The id card info is unavailable.");
        }

        // try to ctid
        final State result = doCtid(context, cache);
        // TERMINATED is handled like FAILED here: both play the failure sound and mark this action
        // FAILED on the cache.
        if (result == State.SUCCEEDED) {
            cache.setStatus(this, AuthenticateStatus.SUCCEEDED);
        } else {
            playSound(context, R.raw.sound_authenticate_ctid_failed);
            cache.setStatus(this, AuthenticateStatus.FAILED);
        }
        return result;
    }

    @Override
    public Type getType() {
        return Type.NET;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
