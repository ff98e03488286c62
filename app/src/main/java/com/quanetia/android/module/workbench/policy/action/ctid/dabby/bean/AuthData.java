/*
 * Holds the payload that simpAuth places inside AuthRequest: a mode number, an IdInfo with name
 * and ID number, and the portrait string.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean;

public class AuthData {
    private int mode;
    private IdInfo idInfo;
    private String portrait;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setIdInfo(IdInfo idInfo) {
        this.idInfo = idInfo;
    }

    public IdInfo getIdInfo() {
        return this.idInfo;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortrait() {
        return this.portrait;
    }
}
