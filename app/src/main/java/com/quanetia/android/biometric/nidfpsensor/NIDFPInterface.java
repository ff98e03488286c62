/*
 * Declares the sensor's calls: open and close with a timeout, raw image capture into a caller's
 * buffer, a float score for two images, a quality score, and destroy.
 */
package com.quanetia.android.biometric.nidfpsensor;

import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;

/**
 * The ID fingerprint sensor's operations.
 */
public interface NIDFPInterface {
    void open(int timeout) throws NIDFPException;

    void close(int timeout) throws NIDFPException;

    void GetFPRawData(int timeout, byte[] imgData) throws NIDFPException;

    float ImageMatch(int timeout, byte[] piImg1, byte[] piImg2);

    int getQualityScore(byte[] fpimage, byte[] fpminu);

    void destroy();
}
