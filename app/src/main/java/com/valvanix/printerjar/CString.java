/*
 * Holds the integer codes for printer connection events by transport, the bundle key for received
 * text, and a short-toast helper. Each transport uses the same five-code order (connected,
 * disconnected, connect error, send error, read data), so codes with the same last digit mean the
 * same event across USB, Bluetooth and network.
 */
package com.valvanix.printerjar;

import android.content.Context;
import android.widget.Toast;

/**
 * Message codes the printer threads send to the service handler, the bundle key of received text,
 * and a toast helper.
 */
public class CString {
	public static final String reData = "reData";

	public static final int usb_Connected = 1;
	public static final int usb_DisConnected = 2;
	public static final int usb_ConnectError = 3;
	public static final int usb_SendError = 4;
	public static final int usb_ReadData = 5;

	public static final int bt_Connected = 11;
	public static final int bt_DisConnected = 12;
	public static final int bt_ConnectError = 13;
	public static final int bt_SendError = 14;
	public static final int bt_ReadData = 15;

	public static final int net_Connected = 21;
	public static final int net_DisConnected = 22;
	public static final int net_ConnectError = 23;
	public static final int net_SendError = 24;
	public static final int net_ReadData = 25;

	private CString() {
	}

	/**
	 * Shows text as a short toast. Like any Toast.makeText call, it needs a thread with a looper,
	 * normally the main thread.
	 */
	public static void Toash(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
