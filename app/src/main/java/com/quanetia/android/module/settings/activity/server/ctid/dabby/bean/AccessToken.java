package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

/**
 * Reply to an access token request: a return code (0 is success) and the token.
 */
public class AccessToken {
    private int retCode;
    private String accessToken;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
