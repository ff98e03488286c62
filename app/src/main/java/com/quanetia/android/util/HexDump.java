package com.quanetia.android.util;

/**
 * Hex text of bytes read from card readers and serial devices, and back.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER_CASE_DIGITS = "0123456789abcdef".toCharArray();

    private HexDump() {
        throw new AssertionError();
    }

    /**
     * Two upper-case hex digits of b.
     */
    public static String toHexString(byte b) {
        return toHexString(new byte[] { b }, 0, 1);
    }

    /**
     * Upper-case hex of length bytes from offset, no separator.
     */
    public static String toHexString(byte[] array, int offset, int length) {
        return toHexString(array, offset, length, true, false);
    }

    /**
     * Hex of length bytes from offset, in upper or lower case, the bytes separated by a space
     * when withSpace.
     */
    public static String toHexString(byte[] array, int offset, int length, boolean upperCase, boolean withSpace) {
        char[] digits = upperCase ? HEX_DIGITS : HEX_LOWER_CASE_DIGITS;
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            if (withSpace && i > offset) {
                sb.append(' ');
            }
            byte b = array[i];
            sb.append(digits[(b >>> 4) & 0x0F]);
            sb.append(digits[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex of length bytes from offset without separator, in upper or lower case.
     */
    public static String toHexString2(byte[] array, int offset, int length, boolean upperCase) {
        return toHexString(array, offset, length, upperCase, false);
    }

    /**
     * Bytes of hex text (either case, no separators). An odd trailing digit is dropped; a
     * character that is no hex digit throws IllegalArgumentException.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int length = hexString.length();
        byte[] buffer = new byte[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            buffer[i / 2] = (byte) ((toByte(hexString.charAt(i)) << 4) | toByte(hexString.charAt(i + 1)));
        }
        return buffer;
    }

    private static int toByte(char c) {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Invalid hex char '" + c + "'");
        }
        return value;
    }
}
