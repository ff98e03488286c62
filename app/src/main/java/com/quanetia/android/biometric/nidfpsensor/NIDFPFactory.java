/*
 * Static entry points that construct an NIDFPSensor for a context, transport type and settings
 * map, and call destroy on a given sensor, doing nothing for null.
 */
package com.quanetia.android.biometric.nidfpsensor;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * Creates and destroys ID fingerprint sensors.
 */
public class NIDFPFactory {
    private NIDFPFactory() {
    }

    public static NIDFPSensor createNIDFPSensor(Context context, TransportType type, Map<String, Object> params) {
        return new NIDFPSensor(context, type, params);
    }

    public static void destroy(NIDFPSensor sensor) {
        if (sensor != null) {
            sensor.destroy();
        }
    }
}
