package com.quanetia.android.biometric.recognizer;

import android.content.Context;
import android.content.Intent;

public final class RecognizerConstants {
    /**
     * Authorized is 0. A receiver that reads EXTRA_ALGORITHM_STATE with a default of 0 cannot tell
     * a missing extra from an authorized state.
     */
    public static final int ALGORITHM_STATE_AUTHORIZED = 0;
    public static final int ALGORITHM_STATE_UNAUTHORIZED = 1;

    /**
     * FACE and FINGERPRINT are separate bits, so FACE | FINGERPRINT = 3 stays distinct from each
     * single type.
     */
    public static final int ALGORITHM_TYPE_NONE = 0;
    public static final int ALGORITHM_TYPE_FACE = 1;
    public static final int ALGORITHM_TYPE_FINGERPRINT = 2;
    /**
     * Each known version is a distinct power of two (1, 2, 4, 4096), so versions can be OR-ed and
     * tested with AND. For example, 2 | 4096 = 4098. UNKNOWN (0) sets no bit, so an AND test
     * against it is always 0.
     */
    public static final int ALGORITHM_VERSION_UNKNOWN = 0;
    public static final int ALGORITHM_VERSION_LIVE_FACE_3_3 = 1;
    public static final int ALGORITHM_VERSION_LIVE_FACE_5_0 = 2;
    public static final int ALGORITHM_VERSION_LIVE_FACE_5_6 = 4;
    public static final int ALGORITHM_VERSION_FINGERPRINT_10_0 = 4096;
    public static final String ACTION_CHECK_ALGORITHM_STATE = "com.quanetia.android.biometric.recognizer.action.CHECK_ALGORITHM_STATE";
    public static final String ACTION_ALGORITHM_STATE_CHANGED = "com.quanetia.android.biometric.recognizer.action.ALGORITHM_STATE_CHANGED";
    public static final String ACTION_AUTHORIZE_LICENSE_KEY = "com.quanetia.android.biometric.recognizer.action.AUTHORIZE_LICENSE_KEY";
    public static final String ACTION_STOP_LOADING_BIOMETRIC_TEMPLATE = "com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE";
    /**
     * Intent extra.
     *
     * <p>Algorithm type, this filed is saved in {@link Intent#getIntExtra(String, int)} format.
     */
    public static final String EXTRA_ALGORITHM_TYPE = "algorithm_type";
    /**
     * Intent extra.
     *
     * <p>Algorithm version, this filed is saved in {@link Intent#getIntExtra(String, int)} format.
     */
    public static final String EXTRA_ALGORITHM_VERSION = "algorithm_version";
    /**
     * Intent extra.
     *
     * <p>Algorithm state, this filed is saved in {@link Intent#getIntExtra(String, int)} format.
     */
    public static final String EXTRA_ALGORITHM_STATE = "algorithm_state";
    /**
     * Intent extra.
     *
     * <p>License key.
     */
    public static final String EXTRA_ALGORITHM_LICENSE_KEY = "algorithm_license_key";
    /**
     * Intent extra.
     *
     * <p>Algorithm license updated, this filed is saved in {@link Intent#getBooleanExtra(String, boolean)} format.
     */
    public static final String EXTRA_ALGORITHM_LICENSE_UPDATED = "algorithm_license_updated";

    /**
     * The boolean is mapped onto ALGORITHM_STATE_AUTHORIZED or ALGORITHM_STATE_UNAUTHORIZED before
     * sending. The intent names no package or component, and EXTRA_ALGORITHM_LICENSE_KEY is never
     * set here.
     */
    public static void dispatchAlgorithmStateChanged(Context context, int algorithmType, int algorithmVersion,
                                                     boolean authorized, boolean licenseUpdated) {
        Intent intent = new Intent(ACTION_ALGORITHM_STATE_CHANGED);
        intent.putExtra(EXTRA_ALGORITHM_TYPE, algorithmType);
        intent.putExtra(EXTRA_ALGORITHM_VERSION, algorithmVersion);
        intent.putExtra(EXTRA_ALGORITHM_STATE, authorized ? ALGORITHM_STATE_AUTHORIZED : ALGORITHM_STATE_UNAUTHORIZED);
        intent.putExtra(EXTRA_ALGORITHM_LICENSE_UPDATED, licenseUpdated);
        context.sendBroadcast(intent);
    }
}
