package com.quanetia.zkliveface.ver56.auth;

import android.os.Build;

import java.util.zip.CRC32;

/**
 * Stand-in for the face algorithm's licence module (its native library can't be had here). It
 * initialises, but grants nothing: every licence is refused (error -10, licence authentication
 * failed), the expiry time is 0 (unauthorised) and no encryption chip is present.
 */
public class FaceAuthNative {
    private static final int ERROR_AUTH_LICENSE_FAILED = -10;
    private static final int ERROR_NO_LICENSE = -7;

    private static int sLastErrorCode = 0;
    private static String sLastError = "";

    private FaceAuthNative() {
    }

    public static synchronized int init(boolean load) {
        sLastErrorCode = 0;
        sLastError = "";
        return 0;
    }

    /**
     * Always refuses.
     */
    public static synchronized int setLicense(String license) {
        sLastErrorCode = ERROR_AUTH_LICENSE_FAILED;
        sLastError = "license refused";
        return ERROR_AUTH_LICENSE_FAILED;
    }

    /**
     * 0: not authorised.
     */
    public static synchronized int getExpireTime() {
        sLastErrorCode = ERROR_NO_LICENSE;
        sLastError = "no license";
        return 0;
    }

    public static boolean getChipAuthStatus() {
        return false;
    }

    /**
     * Hex CRC of the board's identity (manufacturer, model, serial).
     */
    public static String getHardwareID() {
        CRC32 crc = new CRC32();
        crc.update((Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL).getBytes());
        return String.format("%08X", crc.getValue());
    }

    public static String getDeviceFingerprint() {
        CRC32 crc = new CRC32();
        crc.update((Build.FINGERPRINT + "|" + getHardwareID()).getBytes());
        return getHardwareID() + String.format("%08X", crc.getValue());
    }

    public static synchronized int getLasterrorCode() {
        return sLastErrorCode;
    }

    public static synchronized String getLasterror() {
        return sLastError;
    }
}
