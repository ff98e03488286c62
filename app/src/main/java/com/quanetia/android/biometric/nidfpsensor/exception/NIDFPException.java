/*
 * Fingerprint sensor failures, each built by a static factory that pairs a fixed message with a
 * fixed negative error code. Each also carries the lower-level internal error code passed in by
 * the caller.
 */
package com.quanetia.android.biometric.nidfpsensor.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

public class NIDFPException extends BiometricHandleException
{
    // Description.
    private static final String OPEN_NIDFP_SENSOR_FAILED = "Open NIDFP sensor failed";
    private static final String CLOSE_NIDFP_SENSOR_FAILED = "Close NIDFP sensor failed";
    private static final String GET_IMAGE_FAILED = "Get Image failed";
    private static final String DET_IMAGE_FAILED = "Get Image failed";
    private static final String CAPTURE_FAILED = "Capture failed";

    /**
     * Both constructors are package-private, so code outside this package gets instances only
     * through the static factories.
     */
    NIDFPException(String message, int errorCode)
    {
        super(message, errorCode);
    }

    NIDFPException(String message, int errorCode, int internalErrorCode)
    {
        super(message, errorCode, internalErrorCode);
    }

    public static NIDFPException openNIDFPSensorFailed(int internalErrorCode)
    {
        // NIDFPSensor also uses this for a capture attempted while no handle is open.
        return new NIDFPException(OPEN_NIDFP_SENSOR_FAILED, -20001, internalErrorCode);
    }

    public static NIDFPException closeNIDFPSensorFailed(int internalErrorCode)
    {
        return new NIDFPException(CLOSE_NIDFP_SENSOR_FAILED, -20002, internalErrorCode);
    }
    public static NIDFPException GetIMAGEFail(int internalErrorCode)
    {
        return new NIDFPException(GET_IMAGE_FAILED, -20006, internalErrorCode);
    }
    public static NIDFPException DetIMAGEFail(int internalErrorCode)
    {
        // Uses the same message text as GetIMAGEFail, so only the code -20007 tells the two apart.
        return new NIDFPException(GET_IMAGE_FAILED, -20007, internalErrorCode);
    }
    public static NIDFPException CaptureFail(int internalErrorCode)
    {
        return new NIDFPException(CAPTURE_FAILED, -20010, internalErrorCode);
    }

}
