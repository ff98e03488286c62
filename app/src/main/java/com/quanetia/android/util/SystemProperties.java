package com.quanetia.android.util;

/**
 * Reads and writes Android system properties (android.os.SystemProperties).
 */
public class SystemProperties {

    private SystemProperties() {
        throw new AssertionError();
    }

    /**
     * The property's value, or an empty string when it is not set.
     */
    public static String get(String key) {
        try {
            return android.os.SystemProperties.get(key);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sets the property; where the process may not, the failure is logged and nothing changes.
     */
    public static void set(String key, String value) {
        try {
            android.os.SystemProperties.set(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
