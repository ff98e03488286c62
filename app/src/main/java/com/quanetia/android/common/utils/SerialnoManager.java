/*
 * Returns the device serial from DevicesInfo, falling back to SerialNoHelper only when that value
 * is null or empty.
 */
package com.quanetia.android.common.utils;

import android.text.TextUtils;

import com.quanetia.android.device.DevicesInfo;
import com.quanetia.android.util.SerialNoHelper;

/**
 * 设备序列号管理
 */
public class SerialnoManager {
	
	public static String getSerialno() {
		String serial = new DevicesInfo().getDeviceSN();
		if (TextUtils.isEmpty(serial)) {
			serial = SerialNoHelper.getSerialNo();
		}
		return serial;
	}

}
