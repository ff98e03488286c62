/*
 * Builds fingerprint sensors for a transport type and config, and destroys them. Creating a sensor
 * only sets up its transport object, so callers must still open it; destroy ignores null.
 */
package com.quanetia.android.biometric.module.fingerprint;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * Creates and destroys fingerprint sensors.
 */
public class FingerprintFactory {
    private FingerprintFactory() {
    }

    public static FingerprintSensor createFingerprintSensor(Context context, TransportType type, Map<String, Object> params) {
        return new FingerprintSensor(context, type, params);
    }

    public static void destroy(FingerprintSensor sensor) {
        if (sensor != null) {
            sensor.destroy();
        }
    }
}
