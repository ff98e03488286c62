package com.quanetia.android.gui.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * Identity of this terminal held for the running process: device model, serial number and the
 * SAM id of the id reader. SettingManager and DeviceConfig keep the stored copies and push them here.
 */
public class DeviceInfo {
    private static final String KEY_DEVICE_MODEL = "deviceModel";
    private static final String KEY_SERIALNO = "serialno";
    private static final String KEY_SAM_ID = "samId";

    private static final Map<String, String> sProperties = new HashMap<>();

    private DeviceInfo() {
    }

    public static synchronized String getProperty(String key, String defaultValue) {
        String value = sProperties.get(key);
        return value != null ? value : defaultValue;
    }

    private static synchronized void setProperty(String key, String value) {
        if (value == null) {
            sProperties.remove(key);
        } else {
            sProperties.put(key, value);
        }
    }

    public static String getDeviceModel() {
        return getProperty(KEY_DEVICE_MODEL, null);
    }

    public static void setDeviceModel(String deviceModel) {
        setProperty(KEY_DEVICE_MODEL, deviceModel);
    }

    public static String getSerialno() {
        return getProperty(KEY_SERIALNO, null);
    }

    public static void setSerialno(String serialno) {
        setProperty(KEY_SERIALNO, serialno);
    }

    public static String getSamId() {
        return getProperty(KEY_SAM_ID, null);
    }

    public static void setSamId(String samId) {
        setProperty(KEY_SAM_ID, samId);
    }
}
