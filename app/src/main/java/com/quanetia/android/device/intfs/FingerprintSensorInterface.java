package com.quanetia.android.device.intfs;

/**
 * Fingerprint sensor access. loadFeature returns whether the feature was accepted, and
 * unloadFeature is its counterpart.
 */
public interface FingerprintSensorInterface {
    /**
     * Returns firmware version information
     * @return firmware version
     */
    String getFirmwareVersion();

    /**
     * Load fingerprint feature
     * @param feature
     * @return
     */
    boolean loadFeature(byte[] feature);

    /**
     * Unload fingerprint feature
     */
    void unloadFeature();

    /**
     * Returns whether Finger10 is supported
     * @return true if supported otherwise false
     */
    boolean isFinger10Supported();

    /**
     * Returns whether Finger15 is supported
     * @return true if supported otherwise false
     */
    boolean isFinger15Supported();
}
