/*
 * Provides one process-wide access point to a single fingerprint sensor. init chooses a serial,
 * USB or USB SCSI sensor from the params, and a detected SCSI device overrides any other requested
 * type. open starts the device, close stops it, and the other calls forward to it or return a
 * default when there is none. In resident mode the device survives close and free: mActivateRef
 * counts opens, close only suspends the device when the count reaches zero, and init, free and
 * listener changes do nothing. A failed open tears the device down and drops it, so init has to
 * run again before the next open.
 */
package com.quanetia.android.device.fpsensor;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DeviceManagerInterface;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.intfs.FingerprintSensorInterface;
import com.quanetia.android.device.metadata.BiometricDeviceParams;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class FingerprintSensorManager implements DeviceManagerInterface, FingerprintSensorInterface {
    private static final String TAG = FingerprintSensorManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FingerprintSensorManager sInstance = null;
    private FingerprintSensor device;
    private boolean mResident;
    /**
     * Counts active opens, and only while in resident mode.
     */
    private AtomicInteger mActivateRef = new AtomicInteger();

    private FingerprintSensorManager() {
    }

    public static FingerprintSensorManager getInstance() {
        if (sInstance == null) {
            synchronized (FingerprintSensorManager.class) {
                if (sInstance == null) {
                    sInstance = new FingerprintSensorManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns a USB device matching the no-driver filter list, or null if none is attached.
     */
    private UsbDevice checkUsbScsiFingerSensor(Context context) {
        return UsbDeviceManager.findUsbDevice(context,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.fpsensor_no_driver_device_filter, -1));
    }

    private boolean checkResident() {
        // Resident mode only counts while a device exists.
        return mResident && device != null;
    }

    @Override
    public void init(Context context, BiometricDeviceParams params) {
        if (params == null) {
            throw new IllegalArgumentException("No device params to be set");
        }

        // A resident device is kept as it is, and the new params are ignored.
        if (checkResident()) {
            return;
        }

        BiometricDeviceType devType = params.getDeviceType();

        // An attached SCSI sensor overrides the requested type. Its vendor and product ids go into
        // the properties for device init; if the properties are null, the type still switches but
        // the ids are not passed on.
        if (devType != BiometricDeviceType.FP_SENSOR_USB_SISC) {
            UsbDevice scsiDevice = checkUsbScsiFingerSensor(context);
            if (scsiDevice != null) {
                if (params.getProperties() != null) {
                    params.getProperties().put("vendor_id", String.valueOf(scsiDevice.getVendorId()));
                    params.getProperties().put("product_id", String.valueOf(scsiDevice.getProductId()));
                }
                devType = BiometricDeviceType.FP_SENSOR_USB_SISC;
            }
        }

        if (devType == BiometricDeviceType.FP_SENSOR_SERIAL) {
            device = new SerialFingerprintSensor(context);
        } else if (devType == BiometricDeviceType.FP_SENSOR_USB) {
            device = new UsbFingerprintSensor(context);
        } else if (devType == BiometricDeviceType.FP_SENSOR_USB_SISC) {
            device = new UsbScsiFingerprintSensor(context);
        } else if (devType == BiometricDeviceType.NONE) {
            return;
        } else {
            throw new IllegalArgumentException("Invalid fingerprint sensor type:" + devType);
        }

        device.setDebuggable(params.isDebuggable());
        device.init(params.getDeviceIndex(), params.getProperties());
    }

    @Override
    public boolean open() throws DeviceException {
        // For a resident device that is already running, this counts another user and resumes the
        // device instead of opening it again.
        if (checkResident() && device.isActive()) {
            mActivateRef.incrementAndGet();
            this.resume();
            return true;
        }

        boolean result = false;
        if (device != null) {
            try {
                result = device.open();
                if (result) {
                    device.start();
                    // The count only moves in resident mode; non-resident close ignores it.
                    if (mResident) {
                        mActivateRef.incrementAndGet();
                    }
                }
            } finally {
                // finally also runs when device.open throws. The device is stopped, closed and
                // dropped, and the exception still reaches the caller.
                if (!result) {
                    device.stop();
                    device.close();
                    device = null;
                }
            }
        }
        return result;
    }

    @Override
    public void resume() {
        if (this.device != null) {
            this.device.resume();
        }
    }

    @Override
    public void suspend() {
        if (this.device != null) {
            this.device.suspend();
        }
    }

    @Override
    public void close() {
        if (this.checkResident()) {
            // For example, two resident opens give a count of 2. The first close leaves it at 1
            // and the device running; the second reaches 0 and suspends the device without
            // stopping it.
            if (mActivateRef.decrementAndGet() <= 0) {
                this.suspend();
            }
            return;
        }

        // The reference is kept, so the caller can open again or call free.
        if (device != null) {
            device.stop();
            device.close();
        }
    }

    @Override
    public boolean reboot() throws DeviceException {
        if (device != null) {
            return device.reboot();
        }

        return false;
    }

    @Override
    public void enablePowerSaving(boolean enable) {
        if (device != null) {
            device.enablePowerSaving(enable);
        }
    }

    @Override
    public void free() {
        // Ignored in resident mode, so the device and the count survive.
        if (this.checkResident()) return;

        if (device != null) {
            device.free();
            device = null;
        }
        // Clears the count and leaves resident mode for the next init.
        mActivateRef.set(0);
        mResident = false;
    }

    public int getType() {
        if (device != null) {
            return device.getType();
        }

        return FingerprintSensor.FINGERPRINT_SENSOR_TYPE_UNKNOWN;
    }

    @Override
    public boolean loadFeature(byte[] tpl) {
        if (device != null) {
            return device.loadFeature(tpl);
        }

        return false;
    }

    @Override
    public void unloadFeature() {
        if (device != null) {
            device.unloadFeature();
        }
    }

    @Override
    public String getFirmwareVersion() {
        if (device != null) {
            return device.getFirmwareVersion();
        }

        return null;
    }

    @Override
    public boolean isFinger10Supported() {
        if (device != null) {
            return device.isFinger10Supported();
        }
        // With no device, this reads the same system property FingerprintSensor writes, so a value
        // set by an earlier device still applies.
        return Boolean.parseBoolean(System.getProperty("finger10Supported"));
    }

    @Override
    public boolean isFinger15Supported() {
        if (device != null) {
            return device.isFinger15Supported();
        }
        return Boolean.parseBoolean(System.getProperty("finger15Supported"));
    }

    public UsbDevice findUsbScsiFingerSensor(Context context) {
        return checkUsbScsiFingerSensor(context);
    }

    @Override
    public void addEventListener(DeviceEventListener listener) {
        // Listener changes are ignored while resident.
        if (this.checkResident()) return;

        if (device != null) {
            device.addEventListener(listener);
        }
    }

    @Override
    public void removeEventListener(DeviceEventListener listener) {
        if (this.checkResident()) return;

        if (device != null) {
            device.removeEventListener(listener);
        }
    }

    @Override
    public void setResident(boolean resident) {
        mResident = resident;
        // Turning resident mode on while active counts the current open as 1; otherwise the count
        // restarts at 0.
        if (resident && isActive()) {
            mActivateRef.set(1);
        } else {
            mActivateRef.set(0);
        }
    }

    public boolean isResident() {
        // Reports resident only while the device is also active.
        return mResident && this.isActive();
    }

    public boolean isActive() {
        return device != null && device.isActive();
    }

    public void addCrashListener(DeviceEventListener listener) {
        if (device != null) {
            device.addCrashedListener(listener);
        }
    }

    public void removeCrashListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeCrashedListener(listener);
        }
    }

    public void notifyDevicePowerUpAgain() {
        if (device != null) {
            device.onPowerUpAgain();
        }
    }
}
