/*
 * Carries the access token and the raw scanned QR code content for the user info call; getUserInfo
 * fills both and wraps this in GetUserInfoRequest.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class TpAuthorInfo {
    private String accessToken;
    private String qrcodeContent;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setQrcodeContent(String qrcodeContent) {
        this.qrcodeContent = qrcodeContent;
    }

    public String getQrcodeContent() {
        return this.qrcodeContent;
    }
}
