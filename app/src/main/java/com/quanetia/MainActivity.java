/*
 * Runs one end-to-end exercise of the native crypto service when the activity is created, printing
 * each step to standard output. test() opens a handle with init, then writes and reads numbered
 * parameters in a fixed order (1, 3, 2, 1, 4). It then encrypts a sample record to Base64 and
 * decrypts the result back. The handle is the only shared state, and each failure after init frees
 * it before returning. The two static helpers convert between an int and its four little-endian
 * bytes.
 */
package com.quanetia;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the whole exercise synchronously inside onCreate, so the activity's main thread
		// waits for every native call to finish.
		test();
	}

	/**
	 * Little-endian order: byte 0 holds the lowest 8 bits. For 123 the result is {123, 0, 0, 0};
	 * for 0x12345678 it is {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] intToByteArray(int v) {
		byte[] byteSrc = new byte[4];
		byteSrc[0] = (byte) (v & 0xFF);
		byteSrc[1] = (byte) (((v & 0xFF00) >> 8) & 0xFF);
		byteSrc[2] = (byte) (((v & 0xFF0000) >> 16) & 0xFF);
		// 0xFF000000 is a negative int, so the signed >> 24 sign-extends; the trailing & 0xFF
		// trims the result to one byte, e.g. v = -1 gives 0xFFFFFFFF >> 24 = -1, then 0xFF.
		byteSrc[3] = (byte) (((v & 0xFF000000) >> 24) & 0xFF);

		return byteSrc;

	}

	/**
	 * Inverse of intToByteArray, reading bytes[0] as the low byte. The array needs at least four
	 * elements or indexing throws; any extra elements are ignored.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		int num = bytes[0] & 0xFF;
		// Each byte is sign-extended when promoted to int, so the shifted value is masked: (byte)
		// 0x80 << 8 is 0xFFFF8000, and & 0xFF00 leaves 0x8000.
		num |= ((bytes[1] << 8) & 0xFF00);
		num |= ((bytes[2] << 16) & 0xFF0000);
		num |= ((bytes[3] << 24) & 0xFF000000);

		return num;
	}

	private void test() {
		long handle = 0;
		handle = ZKCryptoServerService.init();
		System.out.println("handle=" + handle);
		// A zero handle means init failed and nothing was allocated, so this branch returns
		// without calling free.
		if (0 == handle) {
			System.out.println("init failed!");
			return;
		}
		// The value written to index 1 is the 4-byte little-endian form of 123.
		byte[] param = intToByteArray(123);
		// set random factor
		if (0 != ZKCryptoServerService.setParameter(handle, 1, param,
				param.length)) {
			System.out.println("set r1 failed");
			ZKCryptoServerService.free(handle);
			return;
		}

		// get device public-key
		byte[] device_public_key = new byte[2048];
		// A one-element array serves as an in/out length: it carries the buffer capacity in and
		// the length written by native code back out, which then bounds the printed String.
		int[] device_public_key_length_ref = { device_public_key.length };
		if (0 != ZKCryptoServerService.getParameter(handle, 3,
				device_public_key, device_public_key_length_ref)) {
			System.out.println("get device public-key failed");
			ZKCryptoServerService.free(handle);
			return;
		}
		System.out.println("device public-key:"
				+ new String(device_public_key, 0, device_public_key_length_ref[0]));

		// set software public-key
		String software_public_key = "DMCvFlzRwiGI4M9TRn/3xEmkddz2lqoZR7zUrOMhOc3FLvhLtpIYu3ZMNSeKVLcZCPoODvr/ymATlSzXf1tcGBiz2cwh43NgcFUmgrUNurOch59JEDaTa165HdPlgN5NKSpXxWjoLT9DPx3Ywel3pGe76jNrxgpK1IvDxVaYkQ5JAtPzEyOmcqsFz8M1lBXvgnZLHlURZJE6K91CAOrZ9hXrJPCK1eUf1A5CC3bOh0HQtP2UMOZ0/zeGDDntxK+Vig/0ud/2Us7XxMaM5FIYDHCWyka2JoKGwNIqVLhgfXPy0jIxeemiZJXMR2aWolu5EYGMDA88pZlYSh0iyw6zon1kbuvAn3ImIMa59b0Dq4dxOpQUcso6f697CauUbjal+ic542Fw8fBID3c5De7B4rjTrxbQv9EJ2+/pFDSJkgC0nqOZh+VWm2BoCcnVf7HJH250Ta1LnGkYmvJ3K+abga5YtuJ7JEeqxLHi3OfAosWhWokU0YCPGvHisWrXs9mIapDXKvPoxUd1mECsqcCRsiKhpmON2waLjdFa8PNJ62N6Dl6QRPKn9XLnIDFdtKSDABT0";
		if (0 != ZKCryptoServerService.setParameter(handle, 2,
				software_public_key.getBytes(), software_public_key.getBytes().length)) {
			System.out.println("set software public-key failed");
			ZKCryptoServerService.free(handle);
			return;
		}
		
		
		// Get Device R1 
		byte[] device_r1_buff = new byte[1024];
		int[] parm_len = { device_r1_buff.length };
		// Index 1 is read back here after being written above; parm_len starts at the 1024-byte
		// capacity.
		int ret = ZKCryptoServerService.getParameter(handle, 1, device_r1_buff, parm_len);
		if (0 != ret )  {
			System.out.println("get device r1 failed, ret=" + ret);
			ZKCryptoServerService.free(handle);
			return;
		}
		System.out.println("nR1EncryptedLen[0]..."+parm_len[0]);
		System.out.println("device R1:"+new String(device_r1_buff, 0, parm_len[0]));

		//Set Software R2
		String software_r2_buff = "jtV1PjyHs0i8aOgeVrz4EszpAoxSGuOxFnHEhh77XSmD5xPyZsOJ0VIvPqoErKRKChzWaB1JI7dXM08CzvnRuivRjh26GoUUnba1RTEjnlVgyfpNLqhppLNEOeHPm69gLbBPv3KH6/PSsqOL4tgdYmjnJpJkH2kffeFKQ7leeJ0=";
		if (0 != ZKCryptoServerService.setParameter(handle, 4,
				software_r2_buff.getBytes(), software_r2_buff.getBytes().length)) {
			System.out.println("set device r2 failed");
			ZKCryptoServerService.free(handle);
			return;
		}
		String data = "DeviceType=acc,~DeviceName=inPulse+,FirmVer=Ver 8.0.1.3-4549-01,PushVersion=Ver 2.0.26-20180305,CommType=ethernet,MaxPackageSize=2048000,LockCount=1,ReaderCount=1,AuxInCount=0,AuxOutCount=0,MachineType=101,~IsOnlyRFMachine=0,~MaxUserCount=20,~MaxAttLogCount=10,~MaxUserFingerCount=10,MThreshold=35,IPAddress=192.168.2.104,NetMask=255.255.255.0,GATEIPAddress=192.168.1.1,~ZKFPVersion=10,IclockSvrFun=1,OverallAntiFunOn=0,~REXInputFunOn=0,~CardFormatFunOn=0,~SupAuthrizeFunOn=0,~ReaderCFGFunOn=0,~ReaderLinkageFunOn=0,~RelayStateFunOn=1,~Ext485ReaderFunOn=1,~TimeAPBFunOn=0,~CtlAllRelayFunOn=0,~LossCardFunOn=0,SimpleEventType=1,VerifyStyles=7f7fe001,EventTypes=FFFFFF3FF0B601000000000070000000000000000000000000F70FF006000000,DisableUserFunOn=0,DeleteAndFunOn=0,LogIDFunOn=1,DateFmtFunOn=0,DelAllLossCardFunOn=0,AutoClearDay=0,FirstDelayDay=0,DelayDay=0,StopAllVerify=0,FvFunOn=1,FaceFunOn=0,FingerFunOn=1,CameraOpen=0,~SerialNumber=ODG7030066113000002,IsSupportNFC=0,~MaxFingerCount=15,AccSupportFunList=";
		// Base64 output size of the encrypted data
		int outLen = (((data.getBytes().length + 10 + 15 ) * 16 / 16 + 2) / 3) * 4;
		// n is the byte length plus 25 (the * 16 / 16 leaves it unchanged), and ((n + 2) / 3) * 4
		// is the Base64 length of n bytes; for 100 input bytes, n = 125 and outLen = 168.
		byte[] outData = new byte[outLen];
		int[] nOutLen = { outLen };
		// getBytes() uses the platform default charset; nOutLen comes back holding the Base64
		// length actually written.
		ret = ZKCryptoServerService.encryptDataBase64(handle, data.getBytes(),data.getBytes().length,outData, nOutLen);
		if ( ret != 0 ) {
			System.out.println("server encrypt failed, ret:" + ret);
			ZKCryptoServerService.free(handle);
			return;
		}
		System.out.println("Encrypt Data:"+new String(outData, 0, nOutLen[0]));
		// The decrypted text must fit in 1004 bytes; parm_len2 passes that capacity in and returns
		// the plaintext length.
		byte[] outData2 = new byte[1004];
		int[] parm_len2 = { outData2.length };
		if(0 !=  ZKCryptoServerService.decryptDataBase64(handle, outData, nOutLen[0], outData2,parm_len2 ))
		{
			System.out.println("server decrypt failed");
			ZKCryptoServerService.free(handle);
			return;
		}
		System.out.println("Decrypt Data:"+new String(outData2, 0, parm_len2[0]));
		// The success path frees the handle last, after both the encrypt and the decrypt have used
		// it.
		ZKCryptoServerService.free(handle);

	}
}
