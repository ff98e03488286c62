/*
 * Top-level body of the identity check call, pairing the token from the token step with the
 * AuthData payload; simpAuth sets both before executing.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class AuthRequest {
    private String accessToken;
    private AuthData authData;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }
}
