/*
 * Wraps an opened UsbDeviceConnection around interface 0 of the device, keeping one bulk IN and
 * one bulk OUT endpoint from it. bulkWrite and bulkRead are direct bulkTransfer calls on those
 * endpoints and return -1 when the connection or endpoint is absent. close releases the interface
 * and closes the connection; the fields stay set afterwards.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * The open USB connection a capture library works through: the device, its claimed interface and
 * bulk endpoints.
 */
public class ZKUSBHOSTAPIService {
    private final UsbDevice mDevice;
    private final UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mBulkIn;
    private UsbEndpoint mBulkOut;

    public ZKUSBHOSTAPIService(UsbDevice device, UsbDeviceConnection connection) {
        mDevice = device;
        mConnection = connection;
        // A device without interfaces leaves the interface and both endpoints null, so every
        // transfer returns -1.
        if (device != null && device.getInterfaceCount() > 0) {
            mInterface = device.getInterface(0);
            for (int i = 0; i < mInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = mInterface.getEndpoint(i);
                // Non-bulk endpoints are skipped; with several bulk endpoints of one direction,
                // the last one found is kept.
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mBulkIn = ep;
                } else {
                    mBulkOut = ep;
                }
            }
            if (connection != null) {
                // Passing true lets the claim detach a kernel driver already bound to the
                // interface.
                connection.claimInterface(mInterface, true);
            }
        }
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public UsbDeviceConnection getConnection() {
        return mConnection;
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Returns the bytes moved, or a negative value on failure.
     */
    public int bulkWrite(byte[] data, int length, int timeout) {
        if (mConnection == null || mBulkOut == null) {
            return -1;
        }
        // bulkTransfer returns the bytes moved, or a negative value on failure or timeout.
        return mConnection.bulkTransfer(mBulkOut, data, length, timeout);
    }

    public int bulkRead(byte[] buffer, int length, int timeout) {
        if (mConnection == null || mBulkIn == null) {
            return -1;
        }
        // Reads at most length bytes into buffer, so length must not exceed buffer.length.
        return mConnection.bulkTransfer(mBulkIn, buffer, length, timeout);
    }

    public void close() {
        if (mConnection != null) {
            if (mInterface != null) {
                // The interface is released before the connection closes.
                mConnection.releaseInterface(mInterface);
            }
            mConnection.close();
        }
    }
}
