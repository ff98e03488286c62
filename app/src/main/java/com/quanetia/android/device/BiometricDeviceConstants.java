/*
 * Holds the parameter keys that device classes read from their Map<String, String> params and
 * builds such maps from typed values. All other newParams variants call the seven-argument one,
 * which stores each value as a decimal string under its key, so devices read numbers back with
 * AbstractDevice.getIntegerParamValue. The KEY_ constants are only names here; no builder in this
 * class fills them.
 */
package com.quanetia.android.device;

import java.util.HashMap;
import java.util.Map;

public final class BiometricDeviceConstants {
	public static final String PARAM_PORT = "port";
	public static final String PARAM_POWER = "power";
	public static final String PARAM_BAUDRATE = "baudrate";
	public static final String PARAM_GPIO = "gpio";
	public static final String PARAM_WAIT_TIMEOUT = "wait_timeout";
	public static final String PARAM_VENDOR_ID = "vendor_id";
	public static final String PARAM_PRODUCT_ID = "product_id";
	public static final String PARAM_IDREADER_CIRCULAR_READING_ENABLED = "idreader_circular_reading_enabled";
	public static final String PARAM_IDREADER_IC_CARD_READ_ENABLED = "idreader_ic_card_read_enabled";
	public static final String PARAM_IDREADER_CARD_OFF_EVENT_ENABLED = "idreader_card_off_event_enabled";
	public static final String PARAM_PERIPHERAL_DISTANCE_DETECT_SUPPORTED = "peripheral_distance_detect_supported";
	public static final String PARAM_SERIAL_PORT_DEVICE = "serialport_device";
	public static final String KEY_SURFACE = "surface";
	public static final String KEY_SURFACE_SIZE = "surface_width";
	public static final String KEY_CAMERA_FACING = "camera_facing";
	public static final String KEY_CAMERA_INDEX = "camera_index";
	public static final String KEY_CAMERA_ROTATION = "camera_rotation";
	public static final String KEY_CAMERA_FLIP_MIRROR = "camera_flip_mirror";
	public static final String KEY_CAMERA_REQUESTED_PREVIEW_SIZE = "camera_requested_preview_size";
	public static final String KEY_CAMERA_AUTO_FOCUS = "camera_auto_focus";
	public static final String KEY_CAMERA_AUTO_ROTATION_SUPPORTED = "camera_auto_rotation_supported";
	public static final String KEY_CAMERA_ID = "camera_id";
	public static final String KEY_CAMERA_REQUESTED_DISPLAY_ORIENTATION = "camera_requested_display_orientation";
	public static final String KEY_CAMERA_SURFACE_DISPLAY_ROTATION = "surface_display_rotation";

	/**
	 * All seven keys are put even when power is null, so hasParam reports each of them as present
	 * on a map built here.
	 */
	public static Map<String, String> newParams(int port, String power, int baudrate, int gpio, int waitTimeout, int vendorID, int productID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_PORT, String.valueOf(port));
		params.put(PARAM_POWER, power);
		params.put(PARAM_BAUDRATE, String.valueOf(baudrate));
		params.put(PARAM_GPIO, String.valueOf(gpio));
		params.put(PARAM_WAIT_TIMEOUT, String.valueOf(waitTimeout));
		params.put(PARAM_VENDOR_ID, String.valueOf(vendorID));
		params.put(PARAM_PRODUCT_ID, String.valueOf(productID));
		return params;
	}
	
	public static Map<String, String> newParams(int port, String power, int baudrate) {
		// newParams(2, null, 9600) stores port "2", power null, baudrate "9600", gpio "-1" and "0"
		// for wait timeout and both ids.
		return newParams(port, power, baudrate, -1, 0, 0, 0);
	}
	
	public static Map<String, String> newParams(int port, String power, int baudrate, int gpio, int waitTimeout) {
		return newParams(port, power, baudrate, gpio, waitTimeout, 0, 0);
	}
	
	/**
	 * A separate name is required: its parameter types match the five-argument newParams, so
	 * another overload would not compile.
	 */
	public static Map<String, String> newParams2(int port, String power, int baudrate, int vendorID, int productID) {
		return newParams(port, power, baudrate, -1, 0, vendorID, productID);
	}
	
	/**
	 * Only the two ids carry information; port and baudrate are 0, power is null, gpio is -1 and
	 * the wait timeout is 0.
	 */
	public static Map<String, String> newParams(int vid, int pid) {
		return newParams(0, null, 0, -1, 0, vid, pid);
	}

}
