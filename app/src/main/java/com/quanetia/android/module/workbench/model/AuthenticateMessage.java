package com.quanetia.android.module.workbench.model;

/**
 * Type and text of a message shown while authenticating: 1 success, 2 info, 3 warning, 4 error
 * (the types WorkbenchMessageModel binds).
 */
public class AuthenticateMessage {
    private final int type;
    private final String text;

    public AuthenticateMessage(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
