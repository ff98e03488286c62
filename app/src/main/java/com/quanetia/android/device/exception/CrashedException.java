package com.quanetia.android.device.exception;

/**
 *  An exception that provides information on a device crashed problem.
 */
public class CrashedException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay readable only as long as this value is
     * kept unchanged.
     */
    private static final long serialVersionUID = -2671617039987L;

    /**
     * Constructs a {@code CrashedException} with {@code null} as its error detail message.
     */
    public CrashedException() {
        // Message and cause both stay null here, so getMessage() returns null.
        super();
    }

    /**
     * Constructs a {@code CrashedException} with the specified detail message.
     *
     * @param message
     *        The detail message for this exception.
     */
    public CrashedException(String message) {
        super(message);
    }

    /**
     * Constructs a new CrashedException that includes the current stack trace.
     *
     * @param message the detail message
     * @param cause   the cause. (A {@code null} value is permitted, and indicates that the cause
     *                is nonexistent or unknown.)
     */
    public CrashedException(String message, Throwable cause) {
        // The message is kept as given and is not derived from the cause.
        super(message, cause);
    }

    /**
     * Constructs a new CrashedException that includes the current stack trace.
     *
     * @param cause the cause. (A {@code null} value is permitted, and indicates that the cause
     *              is nonexistent or unknown.)
     */
    public CrashedException(Throwable cause) {
        //super is used to specify the underlying reason for the exception.(Cause can be retrived with getCouse() method)
        super(cause == null ? null : cause.toString(), cause);
    }
}
