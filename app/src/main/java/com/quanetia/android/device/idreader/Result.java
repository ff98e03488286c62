/*
 * Carries an immutable error code with an untyped payload; code 0 marks success and codes 1 to 3
 * name card read, find and select failures.
 */
package com.quanetia.android.device.idreader;

@SuppressWarnings("ALL")
class Result {
    public final int error;
    public final Object data;

    public static final int RESULT_OK = 0;
    public static final int RESULT_READ_CARD_FAILED = 1;
    public static final int RESULT_FOUND_CARD_FAILED = 2;
    public static final int RESULT_SELECT_CARD_FAILED = 3;

    public Result(int error, Object data) {
        this.error = error;
        this.data = data;
    }
}
