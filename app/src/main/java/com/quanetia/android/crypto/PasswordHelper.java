/*
 * Passes a non-empty password to DesUtils with one fixed class-wide key, for both directions; null
 * or empty input returns null without calling it.
 */
package com.quanetia.android.crypto;

import android.text.TextUtils;

public class PasswordHelper {
    public static final String PASSWORD_CRYPT_KEY = "YOUR_PASSWORD_CRYPT_KEY";

    public static String encrypt(String password) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return DesUtils.encrypt(password, PASSWORD_CRYPT_KEY);
    }

    public static String decrypt(String password) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        return DesUtils.decrypt(password, PASSWORD_CRYPT_KEY);
    }
}
