/*
 * Static entry points for ID card readers: createIDCardReader constructs one over the given
 * transport type and settings, and destroy releases a reader's transport, ignoring null.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * Creates and destroys ID card readers.
 */
public class IDCardReaderFactory {
    private IDCardReaderFactory() {
    }

    public static IDCardReader createIDCardReader(Context context, TransportType type, Map<String, Object> params) {
        return new IDCardReader(context, type, params);
    }

    public static void destroy(IDCardReader reader) {
        if (reader != null) {
            reader.destroy();
        }
    }
}
