/*
 * Lazily created singleton that owns at most one CameraDevice and forwards camera calls to it.
 * init picks the implementation from the params type and replaces any earlier device. open starts
 * the device only when opening succeeds and discards it otherwise. close followed by free tears it
 * down, the order CameraSource.stop uses. With no device, getters return 0, most commands do
 * nothing, and supported sizes and close fall back to CameraUtils and CameraHolder.
 */
package com.quanetia.android.device.camera;

import android.content.Context;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DeviceManagerInterface;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.intfs.CameraDeviceInterface;
import com.quanetia.android.device.metadata.BiometricDeviceParams;
import com.quanetia.android.device.utils.CameraUtils;
import com.quanetia.android.util.Size;

import java.util.List;

/**
 * A singleton of {@code CameraDeviceManager} to manage a camera object,
 * for example, setup the camera input pipeline through the swappable {@code CameraSource}
 */
public final class CameraDeviceManager implements DeviceManagerInterface, CameraDeviceInterface {
    private static final String TAG = "CameraDeviceManager";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CameraDeviceManager sInstance = null;

    private CameraDevice device;

    private CameraDeviceManager() {
        // EMPTY
    }

    public static CameraDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (CameraDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new CameraDeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null params throw; NONE returns before any change, leaving an existing device in place.
     */
    @Override
    public void init(Context context, BiometricDeviceParams params) {
        if (params == null) {
            throw new IllegalArgumentException("No device params to be set");
        }

        BiometricDeviceType type = params.getDeviceType();
        if (type == BiometricDeviceType.NONE) return;

        switch (type) {
            case CAMERA: {
                // A device held from an earlier init is stopped, closed and freed before it is replaced.
                if (device != null) {
                    close();
                    free();
                }
                device = new NativeCameraDevice(context.getApplicationContext());
                break;
            }

            // Creates nothing: with no earlier device the check below throws, otherwise the
            // earlier device is initialized again with the new params.
            case CAMERA_USB: {
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid camera device type:" + type);
            }
        }

        if (device == null) {
            throw new IllegalArgumentException("Unsupported camera device for now");
        }

        // The debug flag is set before init and the extra properties map is passed after it;
        // CameraDevice.free later clears whatever map it received.
        device.setDebuggable(params.isDebuggable());
        device.init(params.getDeviceIndex(), params.getProperties());
        device.setCameraParams(params.getExtraProperties());
    }

    /**
     * Returns true only when device.open succeeds, after which device.start runs. On false or any
     * thrown exception, the finally block closes the device and drops it, so init must run again
     * before another open.
     */
    @Override
    public boolean open() throws DeviceException {

        boolean retVal = false;
        if (device != null) {
            try {
                if ((retVal = device.open())) {
                    device.start();
                }
            } finally {
                if (!retVal) {
                    close();
                    device = null;
                }
            }
        }
        return retVal;
    }

    /**
     * Without a device it still releases any Camera left in CameraHolder.
     */
    @Override
    public void close() {
        if (device != null) {
            device.stop();
            device.close();
        } else {
            // force to release the camera hardware if needed
            CameraHolder.getInstance().evictIfNeeded();
        }
    }

    /**
     * Suspend and resume are not forwarded to the device.
     */
    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean reboot() throws DeviceException {
        boolean retVal = false;
        if (device != null) {
            retVal = device.reboot();
        }
        return retVal;
    }

    @Override
    public void enablePowerSaving(boolean enabled) {
        if (device != null) {
            device.enablePowerSaving(enabled);
        }
    }

    @Override
    public void setResident(boolean resident) {
    }

    /**
     * Frees and drops the device without stopping or closing it, so callers run close first.
     */
    @Override
    public void free() {
        if (device != null) {
            device.free();
            device = null;
        }
    }

    @Override
    public void addEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.addEventListener(listener);
        }
    }

    @Override
    public void removeEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeEventListener(listener);
        }
    }

    /**
     * Second listener channel on the device, outside DeviceManagerInterface.
     */
    public void addEventListener2(DeviceEventListener listener) {
        if (device != null) {
            device.addEventListener2(listener);
        }
    }

    public void removeEventListener2(DeviceEventListener listener) {
        if (device != null) {
            device.removeEventListener2(listener);
        }
    }

    @Override
    public int getPreviewWidth() {
        if (device != null) {
            return device.getPreviewWidth();
        }
        return 0;
    }

    @Override
    public int getPreviewHeight() {
        if (device != null) {
            return device.getPreviewHeight();
        }
        return 0;
    }

    @Override
    public int getCameraFacing() {
        if (device != null) {
            return device.getCameraFacing();
        }
        return 0;
    }

    @Override
    public void lowerPreviewFps() {
        if (device != null) {
            device.lowerPreviewFps();
        }
    }

    @Override
    public void higherPreviewFps() {
        if (device != null) {
            device.higherPreviewFps();
        }
    }

    @Override
    public void enablePreview(boolean enable) {
        if (device != null) {
            device.enablePreview(enable);
        }
    }

    /**
     * Without a device, sizes for the given facing come from CameraUtils, so they can be queried
     * before init.
     */
    @Override
    public List<Size> getSupportedPreviewSize(int cameraFacing) {
        if (device != null) {
            return device.getSupportedPreviewSize(cameraFacing);
        }
        return CameraUtils.getCameraSupportedPreviewSize(cameraFacing);
    }

    /**
     * False both when no device is held and when the held device reports inactive.
     */
    public boolean isActive() {
        return device != null && device.isActive();
    }
}
