package com.garnovex.usbsdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the receipt printer SDK's USB driver (the vendor SDK can't be had here). It drives
 * the printer through Android's USB host API: the first interface's bulk OUT endpoint takes the
 * commands, its bulk IN endpoint gives the replies.
 */
public class UsbDriver {
    private static final int TIMEOUT = 3000;

    private final UsbManager mUsbManager;
    private final Context mContext;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mOut;
    private UsbEndpoint mIn;

    public UsbDriver(UsbManager usbManager, Context context) {
        mUsbManager = usbManager;
        mContext = context;
    }

    /**
     * True when the device is attached and has an interface with a bulk OUT endpoint.
     */
    public boolean usbAttached(UsbDevice device) {
        if (device == null || mUsbManager == null || !mUsbManager.getDeviceList().containsValue(device)) {
            return false;
        }
        return findEndpoints(device);
    }

    private boolean findEndpoints(UsbDevice device) {
        mInterface = null;
        mOut = null;
        mIn = null;
        for (int i = 0; i < device.getInterfaceCount() && mOut == null; i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = ep;
                } else {
                    in = ep;
                }
            }
            if (out != null) {
                mInterface = intf;
                mOut = out;
                mIn = in;
            }
        }
        return mOut != null;
    }

    public boolean openUsbDevice(UsbDevice device) {
        if (!findEndpoints(device)) {
            return false;
        }
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return false;
        }
        if (!connection.claimInterface(mInterface, true)) {
            connection.close();
            return false;
        }
        mDevice = device;
        mConnection = connection;
        return true;
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    public void closeUsbDevice() {
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
            }
            mConnection.close();
            mConnection = null;
        }
        mDevice = null;
    }

    /**
     * Returns the bytes written, or -1.
     */
    public int write(byte[] data) {
        if (mConnection == null || data == null) {
            return -1;
        }
        return mConnection.bulkTransfer(mOut, data, data.length, TIMEOUT);
    }

    /**
     * Sends the query command and reads the reply into reply; returns the reply length, or -1.
     */
    public int read(byte[] reply, byte[] command, UsbDevice device) {
        if (mConnection == null || mIn == null || device == null || !device.equals(mDevice)) {
            return -1;
        }
        if (mConnection.bulkTransfer(mOut, command, command.length, TIMEOUT) < 0) {
            return -1;
        }
        return mConnection.bulkTransfer(mIn, reply, reply.length, TIMEOUT);
    }
}
