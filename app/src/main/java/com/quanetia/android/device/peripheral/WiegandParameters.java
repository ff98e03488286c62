/*
 * Serializable holder for Wiegand output settings, namely bit count, pulse width, pulse interval
 * and an enabled flag, with plain getters and setters and no validation, so any int is accepted.
 */
package com.quanetia.android.device.peripheral;

import java.io.Serializable;

public class WiegandParameters implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = -1022733168407049354L;

	// 韦根位数
	private int bits;

	// 韦根脉冲宽度
	private int pulseWidth;
	
	// 韦根脉冲间隔
	private int pulseInterval;
	
	// 启用/禁用韦根设备
	private boolean actived;
	
	public WiegandParameters() {
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public int getPulseWidth() {
		return pulseWidth;
	}

	public void setPulseWidth(int pulseWidth) {
		this.pulseWidth = pulseWidth;
	}

	public int getPulseInterval() {
		return pulseInterval;
	}

	public void setPulseInterval(int pulseInterval) {
		this.pulseInterval = pulseInterval;
	}

	public boolean isActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	@Override
	public String toString() {
		return "WiegandParameters{" +
				"bits=" + bits +
				", pulseWidth=" + pulseWidth +
				", pulseInterval=" + pulseInterval +
				", actived=" + actived +
				'}';
	}
}
