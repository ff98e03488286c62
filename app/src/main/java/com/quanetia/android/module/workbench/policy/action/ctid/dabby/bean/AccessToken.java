package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

/**
 * Reply to the token request: retCode 0 and the token, or a nonzero retCode.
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
