/*
 * Wraps the JCE DESede cipher in two styles. encode and decode use CBC with a string key and IV
 * supplied by the caller, and exchange Base64 text. generate3DESKey, encrypt3DES and decrypt3DES
 * use ECB with a SecretKey object and raw bytes. Errors are printed and turned into null in every
 * method except decode, which throws.
 */
package com.quanetia.android.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesUtils {
	private static final String encoding = "utf-8";
	
	// 加密  
    public static String encode(String src, String iv, String key) {  
        String resultStr = null;  
        try {  
            // DESedeKeySpec needs at least 24 key bytes and uses the first 24; the string is
            // converted with the platform default charset, so the same text must give the same
            // bytes on both ends.
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());  
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");  
            SecretKey desKey = factory.generateSecret(dks);  
              
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");  
            // DESede in CBC mode needs an 8-byte IV; any other length makes init throw, and encode
            // then returns null.
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());  
            cipher.init(Cipher.ENCRYPT_MODE, desKey, ips);  
              
            byte[] result = cipher.doFinal(src.getBytes(encoding));  
            // PKCS5 pads to whole 8-byte blocks, so a 10-byte input becomes 16 cipher bytes and
            // then 24 Base64 characters.
            resultStr = Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return resultStr;  
    }  
      
    // 解密  
    public static String decode(String src, String key, String iv) throws Exception {  
    	// Takes the key before the IV, the reverse of encode's argument order; Base64.DEFAULT
    	// decoding also accepts the NO_WRAP text that encode produces.
    	DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());  
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");  
        SecretKey desKey = factory.generateSecret(dks);  
          
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");  
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());  
        cipher.init(Cipher.DECRYPT_MODE, desKey, ips);  
          
        byte[] result = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        
        return new String(result, encoding);
    }
    
    
    // 生成3DES密钥
    public static SecretKey generate3DESKey() {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
			// 168 is the key strength in bits; the encoded key is 24 bytes, which are passed back
			// through DESedeKeySpec so the returned key comes from the DESede factory.
			keyGenerator.init(168);
			SecretKey secretKey = keyGenerator.generateKey();
			byte[] key = secretKey.getEncoded();
			DESedeKeySpec dks = new DESedeKeySpec(key);  
	        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");  
	        return factory.generateSecret(dks);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


    // 利用3DES密钥将源码加密成字节流
    private static byte[] encrypt3DES(String src, SecretKey key) {
    	try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(src.getBytes(encoding));
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return null;
	}
    
    
    public static String decrypt3DES(byte[] cipherText, SecretKey key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// A wrong key or damaged cipher text usually fails the padding check here, which makes
			// this method return null.
			byte[] plainTextBytes = cipher.doFinal(cipherText);
			return new String(plainTextBytes, encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
}
