package com.quanetia.android.biometric.module.fingerprint.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

/**
 * Failure of a fingerprint sensor call; the internal code is the transport's.
 */
public class FingerprintSensorException extends BiometricHandleException {
    public FingerprintSensorException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FingerprintSensorException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
