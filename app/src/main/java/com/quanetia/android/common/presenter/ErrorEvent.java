package com.quanetia.android.common.presenter;

/**
 * An error a device reports to the screen that is running: a code (0 camera, 1 id reader,
 * 2 fingerprint sensor) and a message.
 */
public class ErrorEvent {
    private final int code;
    private final String message;

    public ErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorEvent{code=" + code + ", message='" + message + "'}";
    }
}
