package com.quanetia.android.device.exception;

import java.io.IOException;

/**
 *  Signals an I/O problem related to a device.
 */
public class DeviceException extends IOException {

    /**
     * Fixed serial version, so serialized instances stay readable only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 1901618703759419787L;

    /**
     * Constructs a {@code DeviceException} with no detail message.
     */
    public DeviceException() {
        // Because this extends IOException, any handler that catches IOException also catches
        // device failures.
        super();
    }

    /**
     * Constructs an instance of {@code DeviceException} with the
     * specified detail message.
     *
     * @param message
     *        The detail message for this exception.
     */
    public DeviceException(String message) {
        super(message);
    }

    /**
     * Constructs an instance of {@code DeviceException} with the
     * specified detail message and the specified cause.
     *
     * @param message The detail message for this exception.
     * @param cause   the cause. (A {@code null} value is permitted, and indicates that the cause
     *                is nonexistent or unknown.)
     */
    public DeviceException(String message, Throwable cause) {
        // Unlike the cause-only constructor, the message is used as given and is not built from
        // the cause.
        super(message, cause);
    }

    /**
     * Constructs an instance of {@code DeviceException} with the
     * specified cause and a detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code cause}).
     *
     * @param cause the cause. (A {@code null} value is permitted, and indicates that the cause
     *              is nonexistent or unknown.)
     */
    public DeviceException(Throwable cause) {
        //super is used to specify the underlying reason for the exception.(Cause can be retrived with getCouse() method)
        super(cause == null ? null : cause.toString(), cause);
    }
}
