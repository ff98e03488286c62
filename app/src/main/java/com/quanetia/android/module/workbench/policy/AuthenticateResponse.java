/*
 * Carries one authentication event as an integer code, normally one of the CODE_ constants, with
 * an untyped data payload and optional extras, all held in public mutable fields.
 */
package com.quanetia.android.module.workbench.policy;

public class AuthenticateResponse {
    public static final int CODE_FACE_BOUND = 1;
    public static final int CODE_FACE_SCORE = 2;
    public static final int CODE_FINGERPRINT_SCORE = 3;
    public static final int CODE_FINGER_IMAGE = 4;
    public static final int CODE_AUTHENTICATE_MESSAGE = 5;
    public static final int CODE_AUTHENTICATE_RESULT = 6;
    public static final int CODE_TOAST_MESSAGE = 7;
    public static final int CODE_VERIFY_CARD = 8;
    public static final int CODE_WIZARD_MESSAGE = 9;
    public static final int CODE_FINGER_LOGIN = 10;
    public static final int CODE_FINGER_LOGIN_PROGRESS = 11;

    /**
     * Nothing checks that the code is one of the constants above, so any int is accepted.
     */
    public int code;
    public Object data;
    public Object extras;

    public AuthenticateResponse(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * With the two-argument constructor, extras stays null.
     */
    public AuthenticateResponse(int code, Object data, Object extras) {
        this(code, data);
        this.extras = extras;
    }
}
