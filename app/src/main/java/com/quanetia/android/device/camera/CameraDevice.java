package com.quanetia.android.device.camera;

import android.util.SparseIntArray;
import android.view.Surface;

import com.quanetia.android.device.AbstractRunnableDevice;
import com.quanetia.android.device.intfs.CameraDeviceInterface;
import com.quanetia.android.device.metadata.CameraEvent;

import java.util.Map;

public abstract class CameraDevice extends AbstractRunnableDevice implements CameraDeviceInterface {
    /**
     * Camera device type constants
     */
    public static final int CAMERA_DEVICE_TYPE_NATIVE       = 0;
    public static final int CAMERA_DEVICE_TYPE_NATIVE_V2    = 1;
    public static final int CAMERA_DEVICE_TYPE_USB          = 2;

    /**
     * {@code CameraEvent} instance to store the current camera event
     */
    protected CameraEvent mCameraEvent;

    /**
     * Surface rotations mapped to degrees
     */
    static final SparseIntArray DISPLAY_ORIENTATIONS = new SparseIntArray();
    static {
        // Lookup from a Surface rotation constant to degrees, e.g. ROTATION_270 gives 270.
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_0, 0);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_90, 90);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_180, 180);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_270, 270);
    }

    /**
     * Extended camera params which can be determined at initialization process.
     */
    protected Map<String, Object> mCameraParams;

    /**
     * The constructor
     *
     * @param     runningInBackground  TRUE: polled on a background thread, FALSE: not polled
     */
    public CameraDevice(boolean runningInBackground) {
        super(runningInBackground);
    }

    /**
     * Check whether the specified extended camera param exists or not
     *
     * @return TRUE: exist, FALSE: not exist
     */
    protected static boolean hasCameraParam(String key, Map<String, Object> map) {
        // Uses containsKey, so a key stored with a null value still counts as present.
        return map != null && key != null && map.containsKey(key);
    }

    /**
     * Return the specified extended camera param value, or null if there is no map.
     */
    protected static Object getCameraParamValue(String key, Map<String, Object> map) {
        // Returns null both for a missing key and for a key mapped to null.
        if (map == null) return null;
        return map.get(key);
    }

    protected static Object removeCameraParam(String key, Map<String, Object> map) {
        if (map == null) return null;
        return map.remove(key);
    }

    @Override
    public void init(int devIndex, Map<String, String> infoMap) {
        super.init(devIndex, infoMap);
        // A fresh event object on every init.
        mCameraEvent = new CameraEvent();
    }

    @Override
    public void free() {
        super.free();
        // This is the map passed to setCameraParams, not a copy, so clearing it also empties the
        // caller's map.
        if (mCameraParams != null) {
            mCameraParams.clear();
            mCameraParams = null;
        }
        mCameraEvent = null;
    }

    public void setCameraParams(Map<String, Object> params) {
        // Stored by reference; free() later clears it.
        mCameraParams = params;
    }

    public abstract int getType();
}
