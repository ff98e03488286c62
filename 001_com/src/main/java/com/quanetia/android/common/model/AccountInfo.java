package com.quanetia.android.common.model;

/**
 * The account an account provider reports for a login mode (see IAccountProvider).
 */
public class AccountInfo {
}
