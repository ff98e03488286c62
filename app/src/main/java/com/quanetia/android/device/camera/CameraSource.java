package com.quanetia.android.device.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.BiometricDeviceParams;
import com.quanetia.android.util.Size;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A SWAPPABLE class that controls the camera and setup camera input pipeline. Adopt builder mode.
 */
public final class CameraSource {
    private static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private Integer mFacing = CAMERA_FACING_BACK;

    /**
     * -1 stays in place when setCameraIndex is never called.
     */
    private Integer mCameraIndex = -1;
    private float mRequestedFps = 30.0f;
    private Size mRequestedPreviewSize = null;

    /**
     * Held weakly, so the caller must keep the context alive until start. start must not run after
     * release(), which clears this reference.
     */
    private WeakReference<Context> mContextRef;

    private Integer mRequestedDisplayOrientation;
    private Integer mRequestedRotation;
    private Boolean mAutoFocus;
    private Boolean mFlipMirror;

    /**
     * Surface texture for camera preview
     */
    private WeakReference<SurfaceTexture> mSurfaceTextureRef;
    private Size mSurfaceTextureSize;

    /**
     * Device event listener
     */
    private DeviceEventListener mPreviewFrameCallback;
    private DeviceEventListener mPreviewFrameCallback2;

    private CameraSource() {
        // EMPTY
    }

    /**
     * Initializes and opens the camera device with the configured options, then registers the
     * preview frame callbacks.
     */
    public boolean start(int devIndex, BiometricDeviceType type) {
        // Each start rebuilds the params and re-inits the shared CameraDeviceManager. Because that
        // manager holds one device, only one CameraSource can drive the camera at a time.
        BiometricDeviceParams params = new BiometricDeviceParams();
        params.setDeviceIndex(devIndex);
        params.setDeviceType(type);
        params.setProperties(null);
        Map<String, Object> extraOptions = new HashMap<>();
        // The WeakReference itself is stored, not the texture, and "surface_width" carries the
        // whole Size. Unset options go in as null values, which hasCameraParam still reports as
        // present.
        extraOptions.put("surface", mSurfaceTextureRef);
        extraOptions.put("surface_width", mSurfaceTextureSize);
        extraOptions.put("camera_requested_preview_size", mRequestedPreviewSize);
        extraOptions.put("camera_facing", mFacing);
        extraOptions.put("camera_index", mCameraIndex);
        extraOptions.put("camera_requested_display_orientation", mRequestedDisplayOrientation);
        extraOptions.put("camera_auto_focus", mAutoFocus);
        extraOptions.put("camera_flip_mirror", mFlipMirror);
        params.setExtraProperties(extraOptions);

        CameraDeviceManager.getInstance().init(mContextRef.get(), params);

        try {
            // Only DeviceException becomes false. An IllegalArgumentException from init is not
            // caught here and reaches the caller.
            boolean retVal = CameraDeviceManager.getInstance().open();
            if (retVal) {
                // The event will be registered only when the device open is successful
                CameraDeviceManager.getInstance().addEventListener(mPreviewFrameCallback);
                CameraDeviceManager.getInstance().addEventListener2(mPreviewFrameCallback2);
            }

            return retVal;
        } catch (DeviceException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean start() {
        // Defaults to device index 0 and the CAMERA type.
        return start(0, BiometricDeviceType.CAMERA);
    }

    public void enablePreview(boolean enable) {
        CameraDeviceManager.getInstance().enablePreview(enable);
    }

    public void stop() {
        // Listeners are removed before close, so no frames reach them during teardown. close must
        // precede free, because free drops the device that close stops.
        CameraDeviceManager.getInstance().removeEventListener(mPreviewFrameCallback);
        CameraDeviceManager.getInstance().removeEventListener2(mPreviewFrameCallback2);
        CameraDeviceManager.getInstance().close();
        CameraDeviceManager.getInstance().free();
    }

    /**
     * Clears the configuration but keeps callbacks, facing, index and fps. The context reference
     * becomes null, so start() cannot run afterwards.
     */
    public void release() {
        mRequestedPreviewSize = null;
        mSurfaceTextureRef = null;
        mSurfaceTextureSize = null;

        mRequestedDisplayOrientation = null;
        mRequestedRotation = null;
        mAutoFocus = null;
        mFlipMirror = null;

        mContextRef = null;
    }

    /**
     * Gets the current camera input size.
     */
    public Size getPreviewSize() {
        // Reads 0x0 when no device is held.
        return new Size(CameraDeviceManager.getInstance().getPreviewWidth(), CameraDeviceManager.getInstance().getPreviewHeight());
    }

    public int getCameraFacing() {
        return CameraDeviceManager.getInstance().getCameraFacing();
    }

    public boolean isAutoFocus() {
        // False when auto focus was never set.
        return mAutoFocus != null && mAutoFocus;
    }

    //==============================================================================================
    // Builder
    //==============================================================================================

    /**
     * Builder for configuring and creating an associated camera source.
     */
    public static class Builder {
        /**
         * build() returns this same instance. Setters called after build still change the returned
         * source, and two build() calls yield one object.
         */
        private CameraSource mCameraSource = new CameraSource();

        /**
         * Creates a camera source builder with the supplied context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }

            mCameraSource.mContextRef = new WeakReference<>(context);
        }

        /**
         * Sets the requested frame rate in frames per second. Default: 30.
         *
         * @param fps frame rate in frames per second
         * @return The builder to support chaining
         */
        public Builder setRequestedFps(float fps) {
            // Only strictly positive rates pass; the default is 30.
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }

            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * Sets whether the camera should use auto focus or not.
         *
         * @param autoFocus Whether the camera should use auto focus or not.
         */
        public Builder setAutoFocus(boolean autoFocus) {
            mCameraSource.mAutoFocus = autoFocus;
            return this;
        }

        public Builder setRequestedDisplayOrientation(int displayOrientation) {
            mCameraSource.mRequestedDisplayOrientation = displayOrientation;
            return this;
        }

        /**
         * Sets the desired width and height of the camera frames in pixels.
         *
         * @param width  the desired width of the camera frames
         * @param height the desired height of the camera frames
         * @return the builder to support chaining
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            // Restrict the requested range to something within the realm of possibility.
            if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000) {
                // Each side must be between 1 and 1000000 inclusive; e.g. 1920x1080 passes and
                // 640x0 lands here.
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            mCameraSource.mRequestedPreviewSize = new Size(width, height);
            return this;
        }

        /**
         * Sets the camera to use (either {@link #CAMERA_FACING_BACK} or {@link #CAMERA_FACING_FRONT}).
         * Default: back facing.
         */
        public Builder setFacing(int facing) {
            // Only 0 (back) or 1 (front) are accepted.
            if ((facing != CAMERA_FACING_BACK) && (facing != CAMERA_FACING_FRONT)) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            mCameraSource.mFacing = facing;
            return this;
        }

        /**
         * Sets the index of the camera to use.
         */
        public Builder setCameraIndex(int cameraIndex) {
            // Not range-checked.
            mCameraSource.mCameraIndex = cameraIndex;
            return this;
        }

        /**
         * Sets the surface {@link android.graphics.SurfaceTexture} to be used for live preview.
         *
         * @param surfaceTexture the surface texture that is used for display (if any).
         * @return the builder to support chaining
         */
        public Builder setSurfaceTexture(SurfaceTexture surfaceTexture) {
            // Wrapped weakly, so the caller must keep the texture alive while the camera runs; a
            // null texture gives a reference to null.
            mCameraSource.mSurfaceTextureRef = new WeakReference<>(surfaceTexture);
            return this;
        }

        /**
         * Sets the size of the surface texture used for live preview.
         *
         * @param width  the surface texture width
         * @param height the surface texture height
         * @return the builder to support chaining
         */
        public Builder setSurfaceTextureSize(int width, int height) {
            // Same inclusive 1..1000000 bounds as the preview size.
            if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000) {
                throw new IllegalArgumentException("Invalid surface size: " + width + "x" + height);
            }
            mCameraSource.mSurfaceTextureSize = new Size(width, height);
            return this;
        }

        /**
         * Flip the mirror along the vertical axis.
         */
        public Builder setFlipMirror(boolean flipMirror) {
            mCameraSource.mFlipMirror = flipMirror;
            return this;
        }

        /**
         * Sets the listener for preview frame events.
         */
        public Builder setPreviewFrameCallback(DeviceEventListener callback) {
            mCameraSource.mPreviewFrameCallback = callback;
            return this;
        }

        /**
         * Sets the second listener for preview frame events.
         */
        public Builder setPreviewFrameCallback2(DeviceEventListener callback) {
            mCameraSource.mPreviewFrameCallback2 = callback;
            return this;
        }

        /**
         * Creates an instance of the camera source.
         */
        public CameraSource build() {
            return mCameraSource;
        }
    }

}
