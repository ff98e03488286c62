/*
 * Holds shared constants: an intent action string, command bytes for serial port and GPIO
 * messages, GPIO on/off states, RFID status codes and RFID module type identifiers; the class
 * itself never reads them.
 */
package com.quanetia.android.constant;

public class Const
{
	public static final String ACTION_USB_PERMISSION = "com.zk.android.usb.USB_PERMISSION";

	// serial port
	public static final byte CMD_SERIAL_SENT = (byte) 0xC5;
	/**
	 * The 0xC_ command values exceed the byte maximum of 127, so the cast stores them as negative
	 * bytes, e.g. 0xC6 (198) becomes -58; compare bytes against these constants, not against int
	 * literals.
	 */
	public static final byte CMD_SERIAL_RECIVE = (byte) 0xC6;
	//gpio
	public static final byte CMD_GPIO_SET = (byte) 0xC1;
	public static final byte CMD_GPIO_GET = (byte) 0xC2;
	public static final byte CMD_GPIO_RECIVE = (byte) 0xC3;
	
	// GPIO
	public static final int GPIO_OFF = 0;
	public static final int GPIO_ON = 1;

	// RFID
	public static final int RFID_SET_FAILED = 0x81;
	public static final int RFID_TIME_OUT = 0x82;
	public static final int RFID_NO_CARD = 0x83;
	public static final int RFID_RECEIVE_ERROR = 0x84;
	public static final int RFID_AUTH_FAILED = 0x85;
	public static final int RFID_UNKNOWN_ERROR = 0x87;
	public static final int RFID_CARD_OP_FAILED = 0x89;
	public static final int RFID_PASS_FAILED = 0x8C;
	public static final int RFID_BAD_COMMAND = 0x8F;
	/**
	 * Status codes are ints, so 0xff stays 255 rather than wrapping to -1 as a byte would.
	 */
	public static final int RFID_COMM_ERR = 0xff;
	
	public static final byte RFID_TYPE_UNKNOWN = -1;
	public static final byte RFID_TYPE_M330 = 1;
	public static final byte RFID_TYPE_M210 = 2;
	public static final byte RFID_TYPE_M260 = 3;
	public static final byte RFID_TYPE_B133 = 4;
	public static final byte RFID_TYPE_B107 = 5;
	public static final byte RFID_TYPE_B140 = 6;
}
