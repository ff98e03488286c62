/*
 * Runs the same face crop, compression and Base64 steps as CtidAuthAction, then submits the face
 * string with the QR code's auth value and business number to the QR code validation service.
 * execute checks that CTID verify types carry QR code info, runs doCtid and stores SUCCEEDED or
 * FAILED on the cache, playing the failure sound on anything but success. Unlike CtidAuthAction, a
 * rejected QR code sends no error message to the callback, and no app key or secret is read.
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
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.AuthManager;
import com.quanetia.android.net.NetworkHelper;

import java.io.IOException;

/**
 * Validates the QR code together with the captured face on the QR code server.
 */
public class QrcodeAuthAction extends Action {


    private static final int MAX_BYTES_SIZE = 15 * 1024;

    /**
     * Widens the box the same way as CtidAuthAction, but tests the bottom and right edges before
     * the remainder step and then caps them at the frame size with Math.min. Example with
     * previewHeight 480: bottom 438 grows to 478 and, with 478 + 2 = 480, ends at 480. Bottom 450
     * grows to 490, drops to 470, and ends at 472.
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

        rect.bottom += 40;
        if (rect.bottom > previewHeight)
            rect.bottom = previewHeight - 10;
        rect.bottom = Math.min(rect.bottom + (rect.bottom % 4), previewHeight);

        rect.right += 20;
        if (rect.right > previewWidth)
            rect.right = previewWidth - 10;
        rect.right = Math.min(rect.right + (rect.right % 4), previewWidth);

        return rect;
    }

    /**
     * Returns null for a missing or empty box. Otherwise the adjusted box, trimmed to multiples of
     * 4, is cropped from the NV21 frame into width × height × 3 / 2 bytes and JPEG-compressed at
     * quality 30, retrying without the size limit on IOException.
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

        byte[] faceFrameBuf = new byte[width * hight * 3 / 2];
        ImageConverter.cropNV21Image(
                yuvData, faceFrameBuf,
                previewWidth, previewHeight,
                rect.left, rect.top, width, hight);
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
        // Crops larger than 15360 bytes are recompressed from the decoded bitmap. The string is
        // swapped only when that encoding succeeds, while the callback still gets the uncompressed
        // bitmap.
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

        // ---- check qrcode server availability ----
        NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(context, 5);
        if (TextUtils.isEmpty(serverInfo.getHost())) {
            if (cache.mCallback != null) {
                cache.mCallback.updateStateError(cache.mVerifyType, context.getString(R.string.workbench_verify_server_not_available));
            }
            return State.TERMINATED;
        }
        String url = serverInfo.getUrl();

        boolean success;
        // ---- check qrcode ----
        if (AuthManager.getInstance().validateQRCode(url, cache.getmQrcodeInfo().getAuth(), cache.getmQrcodeInfo().getBusinessNumber(), faceBitmapString)) {
            success = true;
        } else {
            success = false;
        }


        return success ? State.SUCCEEDED : State.FAILED;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        // Only CTID verify types are checked here, and only for QR code info, which doCtid reads
        // for its auth value and business number.
        if (VerifyType.isCtid(cache.mVerifyType) && cache.getmQrcodeInfo() == null) {
            throw new IllegalStateException("The ctid info is unavailable.");
        }

        // try to ctid
        final State result = doCtid(context, cache);
        // Any non-success, including TERMINATED from cancellation or the network checks, plays the
        // CTID failure sound and marks this action FAILED.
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
