package com.quanetia.android.usb;

/**
 * USB ids of the mass-storage fingerprint sensors UsbHost drives; VendorID[i] pairs with
 * ProductID[i], and entry 0 is the default sensor.
 */
public class DeviceTable {
    public static final int[] VendorID = {6997};
    public static final int[] ProductID = {770};

    private DeviceTable() {
    }
}
