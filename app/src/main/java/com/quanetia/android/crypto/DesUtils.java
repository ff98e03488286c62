package com.quanetia.android.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of short texts (stored passwords, granted serial numbers). The first eight bytes
 * of the key text are the DES key; the cipher text is Base64 without line breaks.
 */
public class DesUtils {
	private static final String encoding = "utf-8";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	// 加密
	public static String encrypt(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] result = cipher.doFinal(data.getBytes(encoding));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 解密: null when data is no cipher text of this key
	public static String decrypt(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			byte[] result = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
			return new String(result, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKey secretKey(String key) throws Exception {
		DESKeySpec dks = new DESKeySpec(key.getBytes(encoding));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		return factory.generateSecret(dks);
	}
}
