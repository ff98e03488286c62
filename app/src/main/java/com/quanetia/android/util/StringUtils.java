package com.quanetia.android.util;

/**
 * String helpers used by the crypto classes: hex text and padding.
 */
public class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtils() {
        throw new AssertionError();
    }

    /**
     * Lower-case hex text of bytes, two digits a byte; null gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Bytes of hex text (either case). An odd length or a character that is no hex digit throws
     * IllegalArgumentException; null gives null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + len);
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex string: " + hex);
            }
            bytes[i / 2] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Puts pad in front of source until it is length characters long. A source already that long
     * or longer comes back unchanged.
     */
    public static String padLeft(String source, String pad, int length) {
        if (source == null || pad == null || pad.isEmpty()) {
            return source;
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() + source.length() < length) {
            sb.append(pad);
        }
        // A pad of several characters may overshoot; keep only what fills up to length.
        int keep = Math.max(0, length - source.length());
        if (sb.length() > keep) {
            sb.setLength(keep);
        }
        return sb.append(source).toString();
    }
}
