/*
 * Checks a Basic-style authorization value against a configured user name and password and, on
 * success, issues a login token. login splits the header, Base64-decodes it and matches the
 * credentials, stopping at the first failure with a Status code and message in the Result. Every
 * exit carries a TokenBean, whose token is set only on success. When either configured credential
 * is empty, the header is not examined and a token is issued directly. encodeToken turns the token
 * seed into a fixed-length string.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

public class LoginTransaction extends TransactionBase {

    /**
     * Keys looked up in the request data map passed to login.
     */
    public static final String KEY_REMOTE_ADDR = "remoteaddr";
    public static final String KEY_AUTH = "authorization";
    public static final String KEY_TOKEN = "token";

    private static final String URI_LOGIN = "/login/";

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Path of the login endpoint, built on the base URI inherited from TransactionBase.
     */
    public static final String URL_LOGIN = URI_BASE + URI_LOGIN;

    public static Result login(Context context, long time, String userName, String password, Map<String, String> data) {
        String authorization = data.get(KEY_AUTH);

        Result result = new Result();

        // The bean is attached before any check, so failure results also carry a TokenBean with a
        // null token.
        TokenBean tokenBean = new TokenBean();
        result.setData(tokenBean);

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(authorization)) {
                result.code = Status.NO_AUTHORIZATION.status;
                result.message = Status.NO_AUTHORIZATION.description;
                return result;
            }

            // Expects exactly a scheme and a credential separated by one space; the scheme itself
            // is not checked, and two spaces or none give BAD_AUTHORIZATION.
            String[] authArray = authorization.split(" ");
            if (authArray == null || authArray.length != 2) {
                result.code = Status.BAD_AUTHORIZATION.status;
                result.message = Status.BAD_AUTHORIZATION.description;
                return result;
            }

            if (TextUtils.isEmpty(authArray[1])) {
                result.code = Status.BAD_AUTHORIZATION.status;
                result.message = Status.BAD_AUTHORIZATION.description;
                return result;
            }

            byte[] cipherData = null;
            try {
                // Malformed Base64 throws IllegalArgumentException, which is folded into the same
                // null check as an empty decode.
                cipherData = Base64.decode(authArray[1], Base64.DEFAULT);
            } catch (IllegalArgumentException ex) {
                cipherData = null;
            }

            if (cipherData == null || cipherData.length == 0) {
                result.code = Status.BAD_AUTHORIZATION.status;
                result.message = Status.BAD_AUTHORIZATION.description;
                return result;
            }

            String credential = null;

            try {
                credential = new String(cipherData, "UTF-8");
            } catch (Exception ex) {
                result.code = Status.BAD_AUTHORIZATION.status;
                result.message = Status.BAD_AUTHORIZATION.description;
                return result;
            }

            // The limit of 2 splits at the first colon only, so a password may contain colons:
            // "u:a:b" gives user "u" and password "a:b". Text without a colon gives one part and
            // is rejected.
            String[] credArray = credential.split(":", 2);

            if (credArray == null || credArray.length != 2) {
                result.code = Status.BAD_AUTHORIZATION.status;
                result.message = Status.BAD_AUTHORIZATION.description;
                return result;
            }

            String userInput = credArray[0];
            String passwordInput = credArray[1];

            // Both parts must equal the configured values exactly, case included; any mismatch
            // gives AUTHORIZE_FAILURE (-3).
            if (userName == null || !userName.equals(userInput) || password == null || !password.equals(passwordInput)) {
                result.code = Status.AUTHORIZE_FAILURE.status;
                result.message = Status.AUTHORIZE_FAILURE.description;
                return result;
            }
        }

        result.code = Status.OK.status;
        result.message = Status.OK.description;
        // The seed joins the remote address (the text null if absent), the caller's time and two
        // random longs, so repeated logins from one address at the same time still get different
        // tokens.
        tokenBean.token = encodeToken(data.get(KEY_REMOTE_ADDR) + time + SECURE_RANDOM.nextLong() + SECURE_RANDOM.nextLong());
        result.setData(tokenBean);

        return result;
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and Base64-encodes the 16-byte digest without padding or
     * line breaks, giving 22 characters; any exception, including one from a null argument, is
     * printed and null is returned.
     */
    public static String encodeToken(String tokenString) {
        String token = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(tokenString.getBytes("utf-8"));
            token = Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return token;
    }

    /**
     * Returns null for null input, or when hashing throws.
     */
    public static String encodePassword(String password) {
        if (password == null)
            return null;

        String encodePassword = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(password.getBytes("utf-8"));

            encodePassword = new String(bytes, Charset.forName("utf-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encodePassword;
    }

    public static class TokenBean {
        public String token;
    }

    /**
     * Result codes that login sends back; OK is 0 and the failures count down from -1.
     */
    public enum Status {
        OK(0, "Ok"),
        NO_AUTHORIZATION(-1, "Authorization required"),
        BAD_AUTHORIZATION(-2, "Bad authorization"),
        AUTHORIZE_FAILURE(-3, "Authorize failed");

        public final int status;
        public final String description;

        Status(int status, String description) {
            this.status = status;
            this.description = description;
        }
    }
}
