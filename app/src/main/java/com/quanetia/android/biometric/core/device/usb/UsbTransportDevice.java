/*
 * Reaches a biometric device over USB host mode. init takes the first attached device whose vendor
 * and product ids match the config, and open checks permission, opens a connection and wraps it in
 * a ZKUSBHOSTAPIService, which claims the interface. write and read pass through to that service's
 * bulk transfers. close and destroy release the service, and free forgets the device, so init must
 * run again afterwards.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.Map;

/**
 * USB link found by param.key.vid / param.key.pid through UsbManager; open needs the device attached
 * and permitted.
 */
public class UsbTransportDevice extends TransportDevice {
    private UsbManager mUsbManager;
    private UsbDevice mDevice;
    private ZKUSBHOSTAPIService mService;

    public UsbTransportDevice(Context context, Map<String, Object> config) {
        super(context, config);
    }

    @Override
    public void init() throws BiometricTransportException {
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // A missing or unparsable id becomes -1, which no device id equals, so init then throws
        // not found.
        int vid = getInt("param.key.vid", -1);
        int pid = getInt("param.key.pid", -1);
        // Cleared first so that a failed repeat init does not keep an earlier match.
        mDevice = null;
        if (mUsbManager != null) {
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                if (device.getVendorId() == vid && device.getProductId() == pid) {
                    mDevice = device;
                    break;
                }
            }
        }
        if (mDevice == null) {
            throw new BiometricTransportException("USB device " + vid + ":" + pid + " not found", ERROR_NOT_FOUND);
        }
    }

    @Override
    public void open(int timeout) throws BiometricTransportException {
        if (mDevice == null) {
            throw new BiometricTransportException("USB device not initialized", ERROR_NOT_FOUND);
        }
        // Only checks for permission; it must have been granted beforehand, e.g. through
        // UsbManager.requestPermission.
        if (!mUsbManager.hasPermission(mDevice)) {
            throw new BiometricTransportException("No permission for USB device " + mDevice.getDeviceName(), ERROR_NO_PERMISSION);
        }
        // openDevice gives null when the device cannot be opened.
        UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
        if (connection == null) {
            throw new BiometricTransportException("Open USB device " + mDevice.getDeviceName() + " failed", ERROR_OPEN_FAILED);
        }
        // isOpened and every transfer depend on mService being set here.
        mService = new ZKUSBHOSTAPIService(mDevice, connection);
    }

    @Override
    public void close(int timeout) throws BiometricTransportException {
        if (mService != null) {
            mService.close();
            mService = null;
        }
    }

    @Override
    public void free(int timeout) throws BiometricTransportException {
        mDevice = null;
    }

    @Override
    public void reset(int timeout) throws BiometricTransportException {
        // Sends nothing to the device; it only fails when no connection is open.
        if (mService == null) {
            throw new BiometricTransportException("USB device not opened", ERROR_NOT_OPENED);
        }
    }

    @Override
    public boolean isOpened() {
        return mService != null;
    }

    @Override
    public String getSerialNumber(int timeout) throws BiometricTransportException {
        if (mDevice == null) {
            throw new BiometricTransportException("USB device not initialized", ERROR_NOT_FOUND);
        }
        String serial = null;
        try {
            serial = mDevice.getSerialNumber();
        } catch (RuntimeException e) {
            // not readable without permission, or no serial number reader
        }
        // Falls back to the device name, so a non-null string comes back once init has found a
        // device.
        return serial != null ? serial : mDevice.getDeviceName();
    }

    @Override
    public Object getConnectionService() {
        return mService;
    }

    @Override
    public int write(byte[] data, int length, int timeout) throws BiometricTransportException {
        if (mService == null) {
            throw new BiometricTransportException("USB device not opened", ERROR_NOT_OPENED);
        }
        // Passes bulkTransfer's count through unchanged, so a failure can come back negative; read
        // clamps its result instead.
        return mService.bulkWrite(data, length, timeout);
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) throws BiometricTransportException {
        if (mService == null) {
            throw new BiometricTransportException("USB device not opened", ERROR_NOT_OPENED);
        }
        int n = mService.bulkRead(buffer, length, timeout);
        // A failed or timed-out transfer reads as 0, meaning nothing came.
        return Math.max(n, 0);
    }

    @Override
    public void destroy() {
        if (mService != null) {
            mService.close();
            mService = null;
        }
        mDevice = null;
        // Dropping the manager as well means only a new init can find the device again.
        mUsbManager = null;
    }
}
