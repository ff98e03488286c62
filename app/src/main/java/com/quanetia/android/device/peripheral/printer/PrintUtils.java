/*
 * Turns text into hex strings for a printer and turns hex text back into byte arrays. getHexResult
 * walks the text one character at a time, GBK-encoding each through encodeCN or encodeStr, which
 * write two hex digits per byte: uppercase from encodeCN and lowercase from encodeStr.
 * setPrintModel builds a "1D 21 nn" command string that hexStr2BytesNoenter splits on spaces and
 * parses into bytes. The other helpers convert between single bytes, byte arrays and hex text.
 */
package com.quanetia.android.device.peripheral.printer;

import java.io.UnsupportedEncodingException;

public class PrintUtils {
    private static String hexString = "0123456789ABCDEF";

    public static String encodeCN(String str)
    {
        try {
            byte[] bytes = str.getBytes("gbk");
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xf0 and shifting right by four picks the high nibble as an index
                // into hexString, so each byte yields two characters.
                sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
                sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String encodeStr(String str)
    {
        try {
            String ret = "";
            byte[] bytes = str.getBytes("gbk");
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 keeps a leading zero: byte 0x0A becomes 0x10A, printed "10a", and
                // substring(1) leaves "0a".
                ret += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
            }
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isCN(String str)
    {
        // The anchors and * mean the whole string must lie in this range, and an empty string also
        // matches.
        return str.matches("^[\u4e00-\u9fa5]*$");
    }

    public static String getHexResult(String text)
    {
        StringBuilder sb = new StringBuilder();
        int length = text.length();
        if (length > 0) {
            for (int j = 0; j < length; j++) {
                char c = text.charAt(j);
                String strChar = String.valueOf(c);
                if (isCN(strChar)){
                    sb.append(encodeCN(strChar));
                }else{
                    sb.append(encodeStr(strChar));
                }
            }
        }
        return sb.toString();
    }

    public static byte[] setPrintModel(int high, int wide){
        // wide goes in the upper nibble and high in the lower. For example high 1 and wide 1 gives
        // 0x11, so the command is "1D 21 11".
        String sCommd = "1D 21 " + Integer.toHexString(wide * 16 + high);
        return hexStr2BytesNoenter(sCommd);
    }

    public static byte[] hexStr2BytesNoenter(String strs)
    {
        String[] strArray = strs.split(" ");
        int byteStrLen = strArray.length;
        // The array holds three more bytes than there are tokens, and those trailing bytes stay
        // zero.
        byte[] bytes = new byte[byteStrLen + 3];
        for (int i = 0; i < byteStrLen; i++) {
            String str = strArray[i];
            // Each token must be plain hex, and byteValue keeps only the low eight bits.
            bytes[i] = (Integer.decode("0x" + str)).byteValue();
        }
        return bytes;
    }

    public static int hexToInt(String hex){
        return Integer.parseInt(hex,16);
    }

    public static byte hexToByte(String hex){
        // The cast keeps the low eight bits, so "FF" parses to 255 and becomes -1.
        return (byte) Integer.parseInt(hex,16);
    }

    public static String byte2Hex(Byte b) {
        // A Byte is formatted from its 8-bit value, so -1 prints as "ff" before uppercasing.
        String hex = String.format("%02x", b);
        hex = hex.toUpperCase();
        return hex;
    }

    public static String byteArrToHex(final byte[] barr) {
        StringBuilder sb = new StringBuilder();
        for (Byte bl : barr) {
            sb.append(byte2Hex(bl));
            // Each byte is followed by a space, including the last one.
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String byteArrToHex(final byte[] barr, int begin, int end){
        StringBuilder sb = new StringBuilder();
        // end is exclusive and the digits are joined with no separator.
        for(int i = begin;i < end;i++){
            sb.append(byte2Hex(barr[i]));
        }
        return sb.toString();
    }

    public static byte[] hexToByteArr(String hex){
        int m = 0, n = 0;
        int byteLen = hex.length();
        byte[] ret;
        // Odd-length input gets a leading zero, so "ABC" becomes "0ABC" and yields 0x0A, 0xBC.
        if (isOdd(byteLen) == 1) {
            byteLen++;
            ret = new byte[byteLen / 2];
            hex = ("0" + hex);
        } else {
            ret = new byte[byteLen / 2];
        }
        for (int i = 0; i < byteLen; i += 2) {
            m = i + 2;
            ret[n] = (hexToByte(hex.substring(i, m)));
            n++;
        }
        return ret;
    }

    public static int isOdd(int num) {
        return num & 0x1;
    }
}
