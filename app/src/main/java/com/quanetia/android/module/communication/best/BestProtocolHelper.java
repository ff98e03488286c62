package com.quanetia.android.module.communication.best;

import android.text.TextUtils;

import com.quanetia.android.gui.profile.DeviceInfo;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Session values of the best protocol: the device id (sn) sent in every message, the authenticate
 * code and secret the server hands out at login, and whether the keys have been exchanged. Also
 * makes the message and job ids.
 */
public final class BestProtocolHelper {
    private static final AtomicLong sJobIdCounter = new AtomicLong();

    private static volatile String sDeviceId;
    private static volatile String sAuthenticateCode;
    private static volatile String sSecret;
    private static volatile boolean sCryptoExchanged;

    private BestProtocolHelper() {
    }

    public static String generateMid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateJobId() {
        return String.valueOf(sJobIdCounter.incrementAndGet());
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * The serial number set by updateDeviceId, else the device's own serial number.
     */
    public static String getDeviceId() {
        String deviceId = sDeviceId;
        return TextUtils.isEmpty(deviceId) ? DeviceInfo.getSerialno() : deviceId;
    }

    public static void updateDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

    public static String getAuthenticateCode() {
        return sAuthenticateCode;
    }

    public static void setAuthenticateCode(String authenticateCode) {
        sAuthenticateCode = authenticateCode;
    }

    public static String getSecret() {
        return sSecret;
    }

    public static void setSecret(String secret) {
        sSecret = secret;
    }

    public static boolean isCryptoExchanged() {
        return sCryptoExchanged;
    }

    public static void setCryptoExchanged(boolean cryptoExchanged) {
        sCryptoExchanged = cryptoExchanged;
    }
}
