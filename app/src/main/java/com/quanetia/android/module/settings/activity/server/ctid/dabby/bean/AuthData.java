/*
 * Plain data holder pairing a portrait string and an integer mode with an IdInfo record; the
 * fields start as null or zero until set, and nothing here checks their values.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby.bean;

public class AuthData {
    private String portrait;
    private int mode;
    private IdInfo idInfo;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setIdInfo(IdInfo idInfo) {
        this.idInfo = idInfo;
    }

    public IdInfo getIdInfo() {
        return idInfo;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortrait() {
        return portrait;
    }
}
