/*
 * Turns strings into Base64 text of an MD5 digest or an HMAC-MD5 tag; both methods catch any
 * exception, print it and return null instead of throwing.
 */
package com.quanetia.android.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MD5Utils {

    private static final String MD5 = "MD5";
    private static final String HMAC_MD5 = "HmacMD5";
    private static final String CHARSET = "utf-8";

    public static String encrypt(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(MD5);
            // MD5 gives 16 bytes, so the NO_WRAP Base64 result is 24 characters ending in "==";
            // null data lands in the catch and yields null.
            byte[] messageDigest = digest.digest(data.getBytes(CHARSET));
            return Base64.encodeToString(messageDigest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String data, String key) {
        try {
            SecretKey k = null;
            // With no key a fresh random key is made on each call, so two calls on the same data
            // give different tags.
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(HMAC_MD5);
                k = generator.generateKey();
            } else {
                byte[] keyBytes = key.getBytes(CHARSET);
                k = new SecretKeySpec(keyBytes, HMAC_MD5);
            }
            Mac mac = Mac.getInstance(HMAC_MD5);
            mac.init(k);
            return Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
