package com.lanletix.hf.demo;

/**
 * Hex conversions for the demo screens.
 */
public class Tools {
	/**
	 * The first len bytes as upper-case hex, two digits each.
	 */
	public static String Bytes2HexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * "aabb" -> {0xAA, 0xBB}; an odd last digit is dropped.
	 */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
