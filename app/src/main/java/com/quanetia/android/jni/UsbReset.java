package com.quanetia.android.jni;

/**
 * Resets a USB device through its usbfs file descriptor (libusbReset). Returns 0 on success, a
 * negative errno otherwise.
 */
public class UsbReset {
    static {
        System.loadLibrary("usbReset");
    }

    private UsbReset() {
    }

    public static native int reset(int fd);
}
