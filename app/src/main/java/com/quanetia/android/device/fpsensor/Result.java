/*
 * Pairs a status code with a payload; verify uses RESULT_OK and the sensor metadata.
 */
package com.quanetia.android.device.fpsensor;

class Result {
    public final static int RESULT_OK = 0;
    public final static int RESULT_FAILED = 1;

    public final int error;
    public final Object data;

    public Result(int error, Object data) {
        this.error = error;
        this.data = data;
    }
}
