package com.quanetia.android.device.intfs;

import com.quanetia.android.util.Size;

import java.util.List;

/**
 * Camera device access. Facing values are the CAMERA_FACING_* constants, and
 * getSupportedPreviewSize takes the same values. CAMERA_FACING_UNKNOWN (-1) covers a camera that
 * is neither numbered back (0) nor front (1).
 */
public interface CameraDeviceInterface  {

    /**
     * CAMERA_FACING_BACK refers to camera with number 0
     */
    public static final int CAMERA_FACING_BACK = 0;

    /**
     * CAMERA_FACING_FRONT refers to camera with number 1
     */
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Represents an unknown camera facing
     */
    public static final int CAMERA_FACING_UNKNOWN = -1;

    /**
     * Return current camera facing
     * @return {@link #CAMERA_FACING_BACK} {@link #CAMERA_FACING_FRONT} {@link #CAMERA_FACING_UNKNOWN}
     */
    int getCameraFacing();

    /**
     * Enable or disable preview.
     * @param previewEnabled
     */
    void enablePreview(boolean previewEnabled);

    /**
     * Returns preview width
     * @return preview width
     */
    int getPreviewWidth();

    /**
     * Returns preview height
     * @return preview height
     */
    int getPreviewHeight();

    /**
     * Returns list of supported preview sizes for given camera facing
     * @param cameraFacing
     * @return
     */
    List<Size> getSupportedPreviewSize(int cameraFacing);

    /**
     * Set the preview fps to a lower
     */
    void lowerPreviewFps();

    /**
     * Set the preview fps to a higher
     */
    void higherPreviewFps();
}
