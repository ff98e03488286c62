/*
 * Signals a failed device-handle operation with a public code and an optional lower-level code;
 * the two-argument form sets that code to 0.
 */
package com.quanetia.android.biometric.core.exception;

/**
 * Failure of a device handle (open, capture, match).
 */
public class BiometricHandleException extends BiometricException {
    public BiometricHandleException(String message, int errorCode) {
        super(message, errorCode);
    }

    public BiometricHandleException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
