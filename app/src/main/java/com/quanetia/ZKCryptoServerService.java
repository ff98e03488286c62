/*
 * Declares the Java entry points of the native library zkcryptoserver, which is loaded when this
 * class is first initialised. Callers treat a zero handle from init as failure and status 0 from
 * the other calls as success. They pass one-element int arrays that carry a buffer capacity in and
 * a written length out.
 */
package com.quanetia;

public class ZKCryptoServerService {
	
	static {
		System.loadLibrary("zkcryptoserver");
	}
	
	public native static long init();
	public native static int  setParameter(long handle, int index, byte[] data, int data_len);
	public native static int  getParameter(long handle, int index, byte[] data, int[] data_len);
	public native static int  decryptFile(long handle,String file_path,String new_file_path);
	public native static int  encryptFile(long handle,String file_path,String new_file_path);
	public native static int  encryptData(long handle,byte[] data,int data_len,byte[] lpBuffer,int[] lpBuffer_plength);
	public native static int  decryptData(long handle,byte[] data,int data_len,byte[] lpBuffer,int[] lpBuffer_plength);
	public native static int  encryptDataBase64(long handle,byte[] data,int data_len,byte[] lpBuffer,int[] lpBuffer_plength);
	public native static int  decryptDataBase64(long handle,byte[] data,int data_len,byte[] lpBuffer,int[] lpBuffer_plength);
	public native static int  free(long handle);
}
