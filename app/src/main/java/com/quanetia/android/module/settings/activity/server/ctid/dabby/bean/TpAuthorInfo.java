/*
 * Pairs QR-code content with an access token as two independent string fields; the setters store
 * values as given, and the getters return null for anything never set.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class TpAuthorInfo {
    private String qrcodeContent;
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setQrcodeContent(String qrcodeContent) {
        this.qrcodeContent = qrcodeContent;
    }

    public String getQrcodeContent() {
        return qrcodeContent;
    }
}
