package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.serial.SerialTransportDevice;
import com.quanetia.android.biometric.core.device.usb.UsbTransportDevice;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.Map;

/**
 * Part of the stand-in for the vendor's biometric device library (which can't be had here): the
 * link under a biometric device. Life cycle: init, open, (transfers), close, free; destroy
 * drops it for good. Config keys: param.key.vid / param.key.pid for USB, param.key.serialname /
 * param.key.baudrate for serial ports.
 */
public abstract class TransportDevice {
    public static final int ERROR_NOT_FOUND = -1;
    public static final int ERROR_NO_PERMISSION = -2;
    public static final int ERROR_OPEN_FAILED = -3;
    public static final int ERROR_NOT_OPENED = -4;
    public static final int ERROR_IO = -5;

    protected final Context mContext;
    protected final Map<String, Object> mConfig;

    protected TransportDevice(Context context, Map<String, Object> config) {
        mContext = context;
        mConfig = config;
    }

    public static TransportDevice create(Context context, TransportType type, Map<String, Object> config) {
        switch (type) {
            case USB:
            case USBSCSI:
                return new UsbTransportDevice(context, config);
            default:
                return new SerialTransportDevice(context, type, config);
        }
    }

    protected int getInt(String key, int defValue) {
        Object value = mConfig == null ? null : mConfig.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    protected String getString(String key) {
        Object value = mConfig == null ? null : mConfig.get(key);
        return value == null ? null : value.toString();
    }

    public abstract void init() throws BiometricTransportException;

    public abstract void open(int timeout) throws BiometricTransportException;

    public abstract void close(int timeout) throws BiometricTransportException;

    public abstract void free(int timeout) throws BiometricTransportException;

    public abstract void reset(int timeout) throws BiometricTransportException;

    public void reset2(int timeout) throws BiometricTransportException {
        reset(timeout);
    }

    public abstract boolean isOpened();

    public abstract String getSerialNumber(int timeout) throws BiometricTransportException;

    /**
     * The object the vendor capture library talks through (USB: the host API service).
     */
    public abstract Object getConnectionService();

    public abstract int write(byte[] data, int length, int timeout) throws BiometricTransportException;

    /**
     * Returns the bytes read, 0 when nothing came within the timeout.
     */
    public abstract int read(byte[] buffer, int length, int timeout) throws BiometricTransportException;

    public abstract void destroy();
}
