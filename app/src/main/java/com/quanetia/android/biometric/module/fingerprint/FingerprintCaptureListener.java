package com.quanetia.android.biometric.module.fingerprint;

import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

/**
 * Receives what a capturing sensor takes: mode, raw image, {width, height} and the template.
 */
public interface FingerprintCaptureListener {
    void captureOK(int mode, byte[] image, int[] fpImageSize, byte[] template);

    void captureError(FingerprintSensorException e);
}
