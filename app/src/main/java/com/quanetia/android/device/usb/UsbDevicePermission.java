package com.quanetia.android.device.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Asks the user, through UsbManager, for access to a USB device. The answer comes back as the
 * broadcast named by the action (package name + tag); devices already granted are left alone.
 */
public class UsbDevicePermission {
    private final Context mContext;
    private final String mTag;

    public UsbDevicePermission(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    /**
     * Returns true when a matching device is attached and already permitted; false when none is
     * attached or permission was asked for.
     */
    public boolean request(int vendorId, int productId) {
        if (mContext == null) {
            return false;
        }
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        UsbDevice device = UsbDeviceManager.findUsbDevice(usbManager, vendorId, productId);
        if (device == null) {
            Log.i(mTag, "USB device " + vendorId + ":" + productId + " not attached");
            return false;
        }
        if (usbManager.hasPermission(device)) {
            return true;
        }
        Intent intent = new Intent(mContext.getPackageName() + ".USB_PERMISSION." + mTag);
        intent.setPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, pendingIntent);
        return false;
    }
}
