package com.quanetia.zkfinger;

/**
 * Stand-in for the fingerprint algorithm SDK's configuration (the vendor library can't be had
 * here): keeps the name of the algorithm library to use.
 */
public class ZKFingerConfig {
    private static volatile String sLibName = "zkfinger10";

    private ZKFingerConfig() {
    }

    public static void setZKFingerLibName(String name) {
        sLibName = name;
    }

    public static String getZKFingerLibName() {
        return sLibName;
    }
}
