package com.quanetia.android.biometric.module.idcard.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

/**
 * Failure of an ID card reader call (no card, select or read failed, transport error).
 */
public class IDCardReaderException extends BiometricHandleException {
    public IDCardReaderException(String message, int errorCode) {
        super(message, errorCode);
    }

    public IDCardReaderException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
