/*
 * Mutable holder for a reply that carries an API version, a cert token, a result string, and a
 * numeric return code with its message; the setters and getters only store and return fields, with
 * no checks.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class AuthResponse {
    private String apiVersion;
    private String certToken;
    private String resStr;
    /**
     * This is a primitive int, so it reads 0 when never set, and an absent code cannot be told
     * apart from a literal 0.
     */
    private int retCode;
    private String retMessage;

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertToken() {
        return certToken;
    }

    public void setResStr(String resStr) {
        this.resStr = resStr;
    }

    public String getResStr() {
        return resStr;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getRetMessage() {
        return retMessage;
    }

    @Override
    public String toString() {
        // Builds a debug string in which a null string field prints as the word null inside
        // quotes, for example certToken='null'.
        return "AuthResponse{" +
                "apiVersion='" + apiVersion + '\'' +
                ", certToken='" + certToken + '\'' +
                ", resStr='" + resStr + '\'' +
                ", retCode=" + retCode +
                ", retMessage='" + retMessage + '\'' +
                '}';
    }
}
