/*
 * Turns the identity-card authentication reply into a pass or fail code by reading one character
 * of the entity's result string.
 */
package com.quanetia.android.module.workbench.policy.action.ca.model;

import android.text.TextUtils;
import android.util.Log;

/**
 * Description : 身份证认证鉴权接口 返回数据
 */
public class AuthenticateModel extends BaseResponseModel<AuthenticateEntity> {
    private static final String TAG = AuthenticateModel.class.getSimpleName();

    public static final int AUTHEN_SUCCEEDED = 0;
    public static final int AUTHEN_FAILED = 1;

    public int checkAuthenResult() {
        AuthenticateEntity entity = getData();
        if (null == entity) {
            return AUTHEN_FAILED;
        }

        String authenResult = entity.getAuthenResult();
        if (TextUtils.isEmpty(authenResult)) {
            return AUTHEN_FAILED;
        }
        Log.i(TAG, "authenResult:" + authenResult);

        if (authenResult.length() != 4) {
            return AUTHEN_FAILED;
        }

        // Only the second of exactly four characters decides the result: "1000" yields "0" and
        // AUTHEN_SUCCEEDED, while "0100" yields "1" and AUTHEN_FAILED.
        String resultString = authenResult.substring(1, 2);
        return "0".equalsIgnoreCase(resultString) ? AUTHEN_SUCCEEDED : AUTHEN_FAILED;
    }
}
