/*
 * Lazily created singleton that builds one IdReaderDevice from BiometricDeviceParams and forwards
 * lifecycle, listener and SAM id calls to it. In resident mode the device stays alive across open
 * and close. mActivateRef counts opens, close only suspends once the count drops to zero, and
 * init, free and ID event listener changes are ignored while resident. Calls are expected in the
 * order init, open, close, free, and the forwarding methods do nothing while no device exists.
 */
package com.quanetia.android.device.idreader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.DeviceManagerInterface;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.intfs.IdReaderInterface;
import com.quanetia.android.device.metadata.BiometricDeviceParams;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdReaderManager implements DeviceManagerInterface, IdReaderInterface {
    private static final String TAG = IdReaderManager.class.getSimpleName();
    /**
     * volatile so double-checked locking in getInstance never hands out a partly built instance.
     */
    private static volatile IdReaderManager sInstance;
    private IdReaderDevice device;
    private boolean mResident;
    /**
     * Counts resident opens; it changes only in resident mode or through setResident and free.
     */
    private AtomicInteger mActivateRef = new AtomicInteger();

    private IdReaderManager() {
    }

    public static IdReaderManager getInstance() {
        if (sInstance == null) {
            synchronized (IdReaderManager.class) {
                if (sInstance == null) {
                    sInstance = new IdReaderManager();
                }
            }
        }
        return sInstance;
    }

    private boolean checkResident() {
        if (mResident && device != null) {
            return true;
        }
        return false;
    }

    @Override
    public void init(Context context, BiometricDeviceParams params) {
        if (params == null) {
            return;
        }
        if (checkResident()) {
            return;
        }
        BiometricDeviceType type = params.getDeviceType();
        if (type == BiometricDeviceType.ID_READER_SERIAL) {
            device = new SerialIdReader(context);
        } else if (type == BiometricDeviceType.ID_READER_USB) {
            device = new UsbIdReader(context);
        } else if (type == BiometricDeviceType.ID_READER_USB2) {
            device = new UsbIdReader(context);
            ((UsbIdReader) device).enableLibUsb();
        } else if (type == BiometricDeviceType.ID_READER_LIB_USB) {
            device = new UsbIdReader(context);
            ((UsbIdReader) device).enableLibUsb();
        } else if (type == BiometricDeviceType.NONE) {
            return;
        }
        if (device != null) {
            device.setDebuggable(params.isDebuggable());
            device.init(params.getDeviceIndex(), params.getProperties());
        } else {
            Log.e(TAG, "Invalid type:" + type);
        }
    }

    @Override
    public boolean open() throws DeviceException {
        if (checkResident() && device.isActive()) {
            mActivateRef.incrementAndGet();
            resume();
            return true;
        }
        boolean open = false;
        try {
            if (device != null) {
                open = device.open();
                if (open) {
                    device.start();
                    if (mResident) {
                        mActivateRef.incrementAndGet();
                    }
                }
            }
        } finally {
            if (!open) {
                if (device != null) {
                    device.stop();
                    device.close();
                }
                device = null;
            }
        }
        return open;
    }

    @Override
    public void close() {
        if (checkResident()) {
            if (mActivateRef.decrementAndGet() <= 0) {
                suspend();
            }
            return;
        }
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
    public void enablePowerSaving(boolean powerSaving) {
        if (device != null) {
            device.enablePowerSaving(powerSaving);
        }
    }

    @Override
    public void free() {
        if (checkResident()) {
            return;
        }
        if (device != null) {
            device.free();
            device = null;
        }
        mActivateRef.set(0);
        mResident = false;
    }

    @Override
    public void addEventListener(DeviceEventListener listener) {
        if (checkResident()) {
            return;
        }
        if (device != null) {
            device.addEventListener(listener);
        }
    }

    @Override
    public void removeEventListener(DeviceEventListener listener) {
        if (checkResident()) {
            return;
        }
        if (device != null) {
            device.removeEventListener(listener);
        }
    }

    @Override
    public void setResident(boolean resident) {
        mResident = resident;
        if (resident && isActive()) {
            mActivateRef.set(1);
        } else {
            mActivateRef.set(0);
        }
    }

    @Override
    public String getSamId() {
        if (device != null) {
            String samId = device.getSamId();
            if (TextUtils.isEmpty(samId)) {
                return device.getSamId();
            }
            return samId;
        }
        return null;
    }

    @Override
    public void resume() {
        if (device != null) {
            device.resume();
        }
    }

    @Override
    public void suspend() {
        if (device != null) {
            device.suspend();
        }
    }

    public boolean isActive() {
        return device != null && device.isActive();
    }

    /**
     * Unlike addEventListener, card and crash listener calls are forwarded even in resident mode.
     */
    public void addCardEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.addEventListener2(listener);
        }
    }

    public void removeCardEventListener(DeviceEventListener listener) {
        if (device != null) {
            device.removeEventListener2(listener);
        }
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

    /**
     * Only forwards to the device's onPowerUpAgain hook, whose default does nothing.
     */
    public void notifyDevicePowerUpAgain() {
        if (device != null) {
            device.onPowerUpAgain();
        }
    }
}
