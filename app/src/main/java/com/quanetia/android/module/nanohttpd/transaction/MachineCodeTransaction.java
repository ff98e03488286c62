/*
 * Answers the machine ID request with the face analyzer's hardware id as plain text prefixed with
 * "MachineID:". The zkfacedevfp URL has no handler in this class.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;

public class MachineCodeTransaction extends TransactionBase {

    public static final String URL_GET_LIVEFACE3_MACHINE_CODE = "/GetMachineID";
    public static final String URL_EXPORT_LIVEFACE56_MACHINE_CODE = "/zkfacedevfp";

    public static String getLiveFace3MachineCode(Context context) {
        return "MachineID:" + FaceAnalyzer.getInstance().getHardwareId();
    }
}
