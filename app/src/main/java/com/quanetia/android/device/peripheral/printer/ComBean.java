/*
 * Copies the first size bytes of a received buffer together with the port name and the receive
 * time as HH:mm:ss; size must not exceed the buffer length.
 */
package com.quanetia.android.device.peripheral.printer;

import com.quanetia.android.util.SimpleDateFormat;

import java.util.Date;

public class ComBean { // 一个自定义的组合数据类型
	public byte[] bRec = null;
	public String sRecTime = "";
	public String sComPort = "";

	public ComBean(String sPort, byte[] buffer, int size) {
		sComPort = sPort;
		bRec = new byte[size];
		for (int i = 0; i < size; i++) {
			bRec[i] = buffer[i];
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
		sRecTime = sDateFormat.format(new Date());
	}
}
