package com.quanetia.android.biometric.core.exception;

/**
 * Base of the biometric layer's exceptions: a public error code plus the lower-level code that
 * caused it (0 when there is none).
 */
public class BiometricException extends Exception {
    private final int errorCode;
    private final int internalErrorCode;

    public BiometricException(String message, int errorCode) {
        this(message, errorCode, 0);
    }

    public BiometricException(String message, int errorCode, int internalErrorCode) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
