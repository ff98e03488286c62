package com.quanetia.android.common.model;

/**
 * The account an account provider reports for a login mode (see IAccountProvider): the operator's
 * role and user name.
 */
public class AccountInfo {
    public final int role;
    public final String userName;

    public AccountInfo(int role, String userName) {
        this.role = role;
        this.userName = userName;
    }
}
