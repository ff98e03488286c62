/*
 * Reply of the identity check call. simpAuth reads only retCode, where 0 means passed; toString
 * prints every field.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class AuthResponse {
    private String apiVersion;
    private String certToken;
    private String resStr;
    /**
     * Because this is a primitive int, a reply that omits the field leaves it at 0, and simpAuth
     * reads 0 as success.
     */
    private int retCode;
    private String retMessage;

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertToken() {
        return this.certToken;
    }

    public void setResStr(String resStr) {
        this.resStr = resStr;
    }

    public String getResStr() {
        return this.resStr;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getRetMessage() {
        return this.retMessage;
    }

    @Override
    public String toString() {
        return "AuthResponse{" +
                "apiVersion='" + apiVersion + '\'' +
                ", certToken='" + certToken + '\'' +
                ", resStr='" + resStr + '\'' +
                ", retCode=" + retCode +
                ", retMessage='" + retMessage + '\'' +
                '}';
    }
}
