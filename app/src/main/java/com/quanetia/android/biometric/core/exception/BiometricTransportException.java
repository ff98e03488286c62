package com.quanetia.android.biometric.core.exception;

/**
 * Failure of the transport (USB or serial) under a device.
 */
public class BiometricTransportException extends BiometricException {
    public BiometricTransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    public BiometricTransportException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
