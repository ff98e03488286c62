/*
 * Process-wide singleton that keeps the single android.hardware.Camera in use, so one component
 * can store it and another can release it. set evicts a different camera already held before
 * storing the new one. evictIfNeeded clears the preview callback, stops preview, detaches display
 * and texture, releases the camera and forgets it.
 */
package com.quanetia.android.device.camera;

import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

public final class CameraHolder {
    private static final String TAG = "CameraHolder";

    private static volatile CameraHolder sInstance = null;

    /**
     * The {@code {@link Camera}} instance that can only be held by app
     * only (cannot be shared across multi apps).
     */
    private Camera mCamera;

    private CameraHolder() {
        // Empty
    }

    public static CameraHolder getInstance() {
        if (sInstance == null) {
            synchronized (CameraHolder.class) {
                if (sInstance == null) {
                    sInstance = new CameraHolder();
                }
            }
        }
        return sInstance;
    }

    public Camera get() {
        return mCamera;
    }

    /**
     * Passing null or the same instance skips eviction, so set(null) forgets a held camera without
     * releasing it.
     */
    public void set(Camera camera) {
        if (camera != null && mCamera != null && camera != mCamera) {
            evictIfNeeded();
        }

        mCamera = camera;
    }

    public void evictIfNeeded() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                // IOExceptions from clearing each surface are caught separately so release still
                // runs; any other exception skips the remaining steps, yet finally still clears
                // the field.
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mCamera.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.release();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close the camera");
            } finally {
                mCamera = null;
            }
        }
    }
}
