/*
 * Bundles an access token string with an AuthData payload as a mutable bean; both fields stay null
 * until their setters run, and no validation happens here.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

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
