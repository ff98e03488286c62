/*
 * Contract for a face-against-identity verification backend: auth and auth2 return a pass flag,
 * getUserInfo looks up user details, and the two setters pass in the app key and secret.
 */
package com.quanetia.android.module.workbench.policy.action.ctid;

import android.content.Context;

import com.quanetia.android.module.workbench.model.QRCodeUserInfo;

public interface AuthListener {
    boolean auth(Context context, String url, String ctNumber, String name, String imageBase64);
    boolean auth2(Context context, String url, String ctNumber, String name, String validity, String imageBase64);
    QRCodeUserInfo getUserInfo(Context context, String url, String ctNumber);
    void setAppKey(String appKey);
    void setAppSecret(String appSecret);

}
