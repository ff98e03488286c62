/*
 * Exception that carries an integer error code; getMessage rebuilds its text from that code on
 * each call, prefixing "Api error(code): " and appending a fixed description per known code or
 * "unknown" otherwise. The class also offers static logging helpers over android.util.Log, where
 * only the debug helper is gated by the shared mutable debuge flag.
 */
package com.quanetia.android.constant;

import android.util.Log;

/**
 * Exception for SDK error.
 */
public class SdkException extends Exception {
	private static final long serialVersionUID = -3495268522431934546L;
	/**
	 * Codes fall in ranges: -1000s for device lookup and permission, -1500s for device state,
	 * communication and firmware, -4000s for RFID card operations; any other int still constructs
	 * fine and reports as unknown.
	 */
	public static final int ERR_DEVICE_NOT_FOUND = -1000;
	public static final int ERR_DEVICE_NOT_GRANTED = -1001;
	public static final int ERR_DEVICE_NOT_OPEN = -1500;
	public static final int ERR_DEVICE_OPEN_FAIL = -1501;
	public static final int ERR_COMM_ERROR = -1502;
	public static final int ERR_PARAMETER_ERROR = -1503;
	public static final int ERR_NOT_SUPPORT=-1506;
	public static final int ERR_UPGRADE_FILE_FORMAT=-1507;
	public static final int ERR_WATCHDOG_NOT_OPEN=-1508;
	public static final int ERR_DEVICE_FIRMWARE_ERR=-1509;
	public static final int ERR_RFID_MF_SET_FAILED = -4011;
	public static final int ERR_RFID_MF_TIME_OUT = -4012;
	public static final int ERR_RFID_MF_NO_CARD = -4013;
	public static final int ERR_RFID_MF_RECEIVE_ERROR = -4014;
	public static final int ERR_RFID_MF_AUTH_FAILED = -4015;
	public static final int ERR_RFID_MF_COMM_ERR = -4010;
	public static final int ERR_RFID_MF_UNKNOWN_ERROR = -4030;
	public static final int ERR_RFID_MF_CARD_OP_FAILED = -4016;
	public static final int ERR_RFID_MF_PASS_FAILED = -4017;
	public static final int ERR_RFID_MF_BAD_COMMAND = -4018;
	public static final int ERR_RFID_MF_CMD_UNKNOWN_ERROR = -4019;
	public static final int ERR_RFID_MF_BLOCK_INDEX_ERROR = -4020;
	public static final int ERR_RFID_MF_NO_WRITE_READ_PERMISSION = -4021;
	public static final int ERR_RFID_MF_RESPONSE_BBC_FAILED=-4040;
	


	// error code
	int code;

	/**
	 * Static and non-final, so setting it anywhere switches LOGD output on or off for every caller
	 * in the process; LOGW and LOGE ignore it.
	 */
	public static boolean debuge = false;

	/**
	 * Calls the no-argument super constructor, so no detail message or cause is stored; all text
	 * comes from the overridden getMessage.
	 */
	public SdkException(int code) {
		super();
		this.code = code;
	}

	@Override
	public String getMessage() {
		// Example: code -1503 yields "Api error(-1503): Parameter error", and code 42 yields "Api
		// error(42): unknown".
		String msg = "Api error(" + code + "): ";
		switch (code) {
		case ERR_DEVICE_NOT_FOUND:
			msg += "Device not fund.";
			break;
		case ERR_DEVICE_NOT_GRANTED:
			msg += "Access to device not granted";
			break;
		case ERR_DEVICE_NOT_OPEN:
			msg += "Device not initialization";
			break;
		case ERR_DEVICE_OPEN_FAIL:
			msg += "Device open failed";
			break;
		case ERR_COMM_ERROR:
			msg += "General communication error";
			break;
		case ERR_PARAMETER_ERROR:
			msg += "Parameter error";
			break;
		case ERR_NOT_SUPPORT:
			msg+="Function not support";
			break;
		case ERR_UPGRADE_FILE_FORMAT:
			msg+="Upgrade file format error";
			break;
		case ERR_WATCHDOG_NOT_OPEN:
			msg+="The watchdog is not open. Please set the watchdog function first.";
			break;
		case ERR_DEVICE_FIRMWARE_ERR:
			msg+="MCU firmware exception needs to be upgraded";
			break;
		case ERR_RFID_MF_AUTH_FAILED:
			msg += "Authentication failed";
			break;
		case ERR_RFID_MF_CARD_OP_FAILED:
			msg += "Card Operation Error.";
			break;
		case ERR_RFID_MF_COMM_ERR:
			msg += "Communication Failed.";
			break;
		case ERR_RFID_MF_NO_CARD:
			msg += "Card not found";
			break;
		case ERR_RFID_MF_RECEIVE_ERROR:
			msg += "Recive data from card failed .";
			break;
		case ERR_RFID_MF_SET_FAILED:
			msg += "Parameter setting failed.";
			break;
		case ERR_RFID_MF_TIME_OUT:
			msg += "Communication timeout";
			break;
		case ERR_RFID_MF_PASS_FAILED:
			msg += "Password authentication failed.";
			break;
		case ERR_RFID_MF_BAD_COMMAND:
			msg += "Enter instruction codes do not exist.";
			break;
		case ERR_RFID_MF_CMD_UNKNOWN_ERROR:
			msg += "Module command communication command exception error.";
			break;
		case ERR_RFID_MF_BLOCK_INDEX_ERROR:
			msg+="Invalid block index.";
			break;
		case ERR_RFID_MF_NO_WRITE_READ_PERMISSION:
			msg+="The Tralier block hit, no permission to write and read.";
			break;
		case ERR_RFID_MF_UNKNOWN_ERROR:
			msg += " Unknown error.";
			break;
		// Any code without a case, including ERR_RFID_MF_RESPONSE_BBC_FAILED, ends up here.
		default:
			msg += "unknown";
			break;
		}
		return msg;
	}

	/**
	 * get error code.
	 * 
	 * @return The error code of this SdkExcpetion
	 */
	public int getCode() {
		// Callers can branch on this value instead of parsing the getMessage text, which holds the
		// same code plus a description.
		return code;
	}

	public static void LOGW(String TAG, String msg) {
		Log.w(TAG, msg);
	}

	public static void LOGE(String TAG, String msg) {
		Log.e(TAG, msg);
	}

	public static void LOGD(String TAG, String msg) {
		// Debug messages are dropped unless debuge is true; the flag is read on every call, so
		// toggling it takes effect immediately.
		if (debuge)
			Log.d(TAG, msg);
	}
}
