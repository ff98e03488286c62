package com.quanetia.android.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * State of the one USB connection UsbHost keeps: manager, device, connection, claimed interface and
 * its bulk endpoints.
 */
public class UsbHandle {
    public UsbManager mUsbManager;
    public UsbDevice device;
    public UsbDeviceConnection hConn;
    public UsbInterface usbInterface;
    public UsbEndpoint EP_bulk_in;
    public UsbEndpoint EP_bulk_out;
}
