/*
 * Stores the device's hardware and feature settings as entries in one SharedPreferences file
 * through SharedPreferencesHelper, behind a lazily created process-wide singleton. Most members
 * are a getter and setter pair over one key, and each getter returns a fixed default when the key
 * is unset. Comma-separated type lists are parsed into arrays, and camera parameter sets and
 * preview-size lists are stored as fastjson arrays. The relay, wiegand, door sensor and device
 * model values are also kept in JVM system properties so later reads can skip preferences. restore
 * empties the file, clears three of those properties and re-runs init on the router's device
 * provider.
 */
package com.quanetia.android.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.router.IDeviceProvider;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.util.SharedPreferencesHelper;
import com.quanetia.android.util.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Device configuration manager. The main configuration items include: model of camera, port mapping of camera,
 * model of fingerprint sensor, port mapping of fingerprint sensor, whether the relay is enabled,
 * whether the screen is on when device is under charging, as well as some parameters of other devices and so on.
 * The supported preview sizes of a camera are saved with
 * {@link #setCameraSupportedPreviewSize(Context, int, List)}.
 */
public final class DeviceConfig implements IConfig {
    /**
     * Every key below is stored in this one preferences file, and restore clears the whole file,
     * so a key added here is reset along with the rest.
     */
    private static final String PREF_FILE = "device_config";
    private static final String PREF_KEY_DEFAULT_FINGERPRINT_SENSOR_TYPE = "pref_key_default_fingerprint_sensor_type";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_PORT = "pref_key_fingerprint_sensor_port";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_POWER = "pref_key_fingerprint_sensor_power";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_BAUDRATE = "pref_key_fingerprint_sensor_baudrate";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_GPIO = "pref_key_fingerprint_sensor_gpio";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_WAIT_TIME = "pref_key_fingerprint_sensor_wait_time";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_VENDOR_ID = "pref_key_fingerprint_sensor_vendor_id";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_PRODUCT_ID = "pref_key_fingerprint_sensor_product_id";
    private static final String PREF_KEY_GPIO_SET_LOW = "pref_key_gpio_set_low";
    private static final String PREF_KEY_GPIO_SET_HIGH = "pref_key_gpio_set_high";
    private static final String PREF_KEY_DEFAULT_IDREADER_TYPE = "pref_key_default_idreader_type";
    private static final String PREF_KEY_DEFAULT_IDREADER_PORT = "pref_key_default_idreader_port";
    private static final String PREF_KEY_DEFAULT_IDREADER_POWER = "pref_key_default_idreader_power";
    private static final String PREF_KEY_DEFAULT_IDREADER_BAUDRATE = "pref_key_default_idreader_baudrate";
    /**
     * Reads as false until a value has been saved.
     */
    private static final String PREF_KEY_IDREADER_OFF_CARD_EVENT_SUPPORTED =
            "pref_key_idreader_off_card_event_supported";
    private static final String PREF_KEY_DEFAULT_IDREADER_SERIAL_PORT_DEVICE =
            "pref_key_default_idreader_serial_port_device";
    /**
     * Optional type lists are saved as one comma-separated string of type ids, e.g. "3,5", and
     * their getters split it back into int arrays.
     */
    private static final String PREF_KEY_IDREADER_OPTIONAL_TYPES = "pref_key_idreader_optional_types";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_OPTIONAL_TYPES = "pref_key_fingerprint_sensor_optional_types";
    private static final String PREF_KEY_DEFAULT_CAMERA_TYPE = "pref_key_default_camera_type";
    /**
     * Holds a JSON array of CameraParams, one element for each camera facing and screen
     * orientation pair.
     */
    private static final String PREF_KEY_CAMERA_PARAMS = "pref_key_camera_params";
    private static final String PREF_KEY_KEEP_SCREEN_ON_WHILE_PLUGGED_IN = "pref_key_keep_screen_on_while_plugged_in";
    private static final String PREF_KEY_PARTIAL_WAKE_LOCK_ENABLED = "pref_key_partial_wake_lock_enabled";
    private static final String PREF_KEY_AUTO_UPDATE_APPLICATION_ENABLED = "pref_key_auto_update_application_enabled";
    private static final String PREF_KEY_AUTO_BOOT_APPLICATION_ENABLED = "pref_key_auto_boot_application_enabled";
    private static final String PREF_KEY_WHITELIST_ENABLED = "pref_key_whitelist_enabled";
    private static final String PREF_KEY_CA_ENABLED = "pref_key_ca_enabled";
    private static final String PREF_KEY_PRINTER_ENABLED = "pref_key_printer_enabled";
    private static final String PREF_KEY_DOOR_SENSOR_ENABLED = "pref_key_door_sensor_enabled";
    private static final String PREF_KEY_WIEGAND_ENABLED = "pref_key_wiegand_enabled";
    /**
     * The relay, wiegand and door sensor keys also serve as JVM system property names, so the
     * cached copy and the stored value share one name.
     */
    private static final String PREF_KEY_RELAY_ENABLED = "pref_key_relay_enabled";
    private static final String PREF_KEY_LIGHT_ENABLED = "pref_key_light_enabled";
    private static final String PREF_KEY_SERIAL_PORT_ENABLED = "pref_key_serial_port_enabled";
    private static final String PREF_KEY_SERIAL_PORT = "pref_key_serial_port";
    private static final String PREF_KEY_FINGERPRINT_SENSOR_ENABLED = "pref_key_fingerprint_sensor_enabled";
    private static final String PREF_KEY_EVENTS_ENABLED = "pref_key_events_enabled";
    private static final String PREF_KEY_FACE_IDENTIFICATION_ENABLED = "pref_key_face_identification_enabled";
    private static final String PREF_KEY_FINGERPRINT_IDENTIFICATION_ENABLED = "pref_key_fingerprint_identification_enabled";
    private static final String PREF_KEY_CARD_VERIFICATION_ENABLED = "pref_key_card_verification_enabled";
    private static final String PREF_KEY_DEFAULT_ACCESS_TYPE = "pref_key_default_access_type";
    private static final String PREF_KEY_DEFAULT_LIVE_FACE_VERSION = "pref_key_default_live_face_version";
    private static final String PREF_KEY_DEFAULT_LIVE_FACE_LICENSE_FOLDER = "pref_key_default_live_face_license_folder";
    private static final String PREF_KEY_DEFAULT_PERIPHERAL_TYPE = "pref_key_default_peripheral_type";
    /**
     * The stored string ends in "type" although the constant name is plural; the string is what
     * identifies saved data, so changing it would leave earlier values unreachable.
     */
    private static final String PREF_KEY_PERIPHERAL_OPTIONAL_TYPES = "pref_key_peripheral_optional_type";
    private static final String PREF_KEY_DISTANCE_DETECT_ENABLED = "pref_key_distance_detect_enabled";
    private static final String PREF_KEY_CAMERA_PILOT_POSITION = "pref_key_camera_pilot_position";
    private static final String PREF_KEY_DEFAULT_CAMERA_FACING = "pref_key_default_camera_facing";
    private static final String PREF_KEY_SCHEDULED_POWER_ON_OFF = "pref_key_scheduled_power_on_off";

    /**
     * Also used as a system property name by setDeviceModel(String) and getDeviceType().
     */
    private static final String PREF_KEY_DEVICE_MODEL = "pref_key_device_model";
    private static final String PREF_KEY_EDITING_BLACKLIST_ENABLED = "pref_key_editing_blacklist_enabled";
    private static final String PREF_KEY_EDITING_WHITELIST_ENABLED = "pref_key_editing_whitelist_enabled";
    private static final String PREF_KEY_ADJUSTING_LIGHT_BRIGHTNESS_ENABLED =
            "pref_key_adjusting_light_brightness_enabled";
    private static final String PREF_KEY_CONFIG_VERSION = "pref_key_config_version";
    private static final String PREF_KEY_DEFAULT_POWER_SAVE = "pref_key_default_power_save";
    private static final String PREF_KEY_RTC_ENABLED = "pref_key_rtc_enabled";
    private static final String PREF_KEY_ADVERTISEMENT_ENABLED = "pref_key_advertisement_enabled";

    private static final String PREF_KEY_POWER_CONTROLLER = "pref_key_power_controller";
    /**
     * Used only as a prefix: the per-camera key appends "_" and the camera index, e.g.
     * pref_key_camera_supported_preview_size_1.
     */
    private static final String PREF_KEY_CAMERA_SUPPORTED_PREVIEW_SIZE = "pref_key_camera_supported_preview_size";
    private static final String PREF_KEY_CAMERA_INDEX = "pref_key_camera_index";
    private static final String PREF_KEY_PRINTER_TYPE = "pref_key_printer_type";

    private static final int ACCESS_TYPE_RELAY = 0;
    private static final int ACCESS_TYPE_WIEGAND = 1;
    private static final int ACCESS_TYPE_SERIAL_PORT = 2;
    private static final int ACCESS_TYPE_DOOR_SENSOR = 3;

    /**
     * volatile makes the instance built inside the lock visible to threads that read it on the
     * unlocked first check in getDefault.
     */
    private static volatile DeviceConfig sDefault;

    private DeviceConfig() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static DeviceConfig getDefault() {
        if (sDefault == null) {
            synchronized (DeviceConfig.class) {
                if (sDefault == null) {
                    sDefault = new DeviceConfig();
                }
            }
        }

        return sDefault;
    }

    @Override
    public void load(Context context) {
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Turns a comma-separated port list into boxed integers and drops entries that fail to parse.
     * For example, "12,abc,7" gives [12, 7]. Null, "", or ",," gives null, because split drops
     * trailing empty strings and leaves no entries. Entries are not trimmed, so "12, 7" keeps only
     * 12.
     */
    private Integer[] parseGpioPorts(String gpioPorts) {
        if (TextUtils.isEmpty(gpioPorts)) {
            return null;
        }

        String[] ports = gpioPorts.split(",");
        if (ports == null || ports.length == 0) {
            return null;
        }

        ArrayList<Integer> list = new ArrayList<>();
        // A bad entry has its stack trace printed and is then left out, so the result can be
        // shorter than the number of comma-separated parts.
        for (String port: ports) {
            try {
                list.add(Integer.parseInt(port));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A list in which nothing parsed gives null rather than an empty array, so callers need
        // only a null check to know there are no ports.
        if (list.isEmpty()) {
            return null;
        }

        return list.toArray(new Integer[0]);
    }

    /**
     * Returns -1 when no type has been saved; the other int getters with a -1 default use it the
     * same way.
     */
    public int getDefaultFingerprintSensorType(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_FINGERPRINT_SENSOR_TYPE, -1);
    }

    public void setDefaultFingerprintSensorType(Context context, int type) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_FINGERPRINT_SENSOR_TYPE, type);
    }

    public int getFingerprintSensorPort(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_PORT, -1);
    }

    public void setFingerprintSensorPort(Context context, int port) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_PORT, port);
    }

    /**
     * Null when no power value has been saved.
     */
    public String getFingerprintSensorPower(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_POWER, null);
    }

    public void setFingerprintSensorPower(Context context, String power) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_POWER, power);
    }

    /**
     * Unlike the type, port and id getters, the baudrate falls back to 0 rather than -1.
     */
    public int getFingerprintSensorBaudrate(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_BAUDRATE, 0);
    }

    public void setFingerprintSensorBaudrate(Context context, int baudrate) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_BAUDRATE, baudrate);
    }

    public int getFingerprintSensorGpio(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_GPIO, -1);
    }

    public void setFingerprintSensorGpio(Context context, int gpio) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_GPIO, gpio);
    }

    /**
     * Falls back to 0 when no wait time has been saved.
     */
    public int getFingerprintSensorWaitTime(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_WAIT_TIME, 0);
    }

    public void setFingerprintSensorWaitTime(Context context, int time) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_WAIT_TIME, time);
    }

    public int getFingerprintSensorVendorId(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_VENDOR_ID, -1);
    }

    public void setFingerprintSensorVendorId(Context context, int vid) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_VENDOR_ID, vid);
    }

    public int getFingerprintSensorProductId(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_PRODUCT_ID, -1);
    }

    public void setFingerprintSensorProductId(Context context, int pid) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_PRODUCT_ID, pid);
    }

    /**
     * GPIO ports that need to be set to low level
     * @param context A Context object
     * @return GPIO port number list
     */
    public Integer[] getGpioSetLow(Context context) {
        // The raw string saved by setGpioSetLow is parsed on every read, so malformed entries are
        // dropped at read time, not when saved.
        String ports = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_GPIO_SET_LOW, null);
        return parseGpioPorts(ports);
    }

    /**
     * Saved as given; the only parsing is done later by getGpioSetLow.
     */
    public void setGpioSetLow(Context context, String ports) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_GPIO_SET_LOW, ports);
    }

    /**
     * GPIO ports that need to be set to high level
     * @param context A Context object
     * @return GPIO port number list
     */
    public Integer[] getGpioSetHigh(Context context) {
        // Parsed on every read, with the same rules as getGpioSetLow.
        String ports = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_GPIO_SET_HIGH, null);
        return parseGpioPorts(ports);
    }

    public void setGpioSetHigh(Context context, String ports) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_GPIO_SET_HIGH, ports);
    }

    /**
     * Gets default ID Reader type
     * @param context A Context object
     * @return type id
     * @see com.quanetia.android.device.BiometricDeviceType
     */
    public int getDefaultIdReaderType(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_TYPE, -1);
    }

    public void setDefaultIdReaderType(Context context, int type) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_TYPE, type);
    }

    public int getDefaultIdReaderPort(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_PORT, -1);
    }

    public void setDefaultIdReaderPort(Context context, int port) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_PORT, port);
    }

    /**
     * Falls back to an empty string rather than null, unlike the power and serial port getters.
     */
    public String getDefaultIdReaderSerialPortDevice(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_SERIAL_PORT_DEVICE, "");
    }

    public void setDefaultIdReaderSerialPortDevice(Context context, String device) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_SERIAL_PORT_DEVICE,
                device);
    }

    public boolean isIdReaderOffCardEventSupported(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_IDREADER_OFF_CARD_EVENT_SUPPORTED,
                false);
    }

    public void setIdReaderOffCardEventSupported(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE,
                PREF_KEY_IDREADER_OFF_CARD_EVENT_SUPPORTED, enabled);
    }

    /**
     * Unlike parseGpioPorts, this keeps one slot for each comma-separated entry and leaves 0 where
     * an entry does not parse, so "3,x,5" yields [3, 0, 5]. It returns null when nothing is stored
     * or the string holds only commas.
     */
    public int[] getIdReaderOptionalTypes(Context context) {
        String types = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_IDREADER_OPTIONAL_TYPES, "");
        if (TextUtils.isEmpty(types)) {
            return null;
        }

        String[] arrays = types.split(",");
        if (arrays.length == 0) {
            return null;
        }

        int[] ids = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            try {
                ids[i] = Integer.parseInt(arrays[i]);
            } catch (NumberFormatException e) {
            }
        }

        return ids;
    }

    public void setIdReaderOptionalTypes(Context context, String types) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_IDREADER_OPTIONAL_TYPES, types);
    }

    /**
     * Parsed exactly like getIdReaderOptionalTypes, including the 0 left in slots whose entry does
     * not parse.
     */
    public int[] getFingerprintSensorOptionalTypes(Context context) {
        String types = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_OPTIONAL_TYPES,
                "");
        if (TextUtils.isEmpty(types)) {
            return null;
        }

        String[] arrays = types.split(",");
        if (arrays.length == 0) {
            return null;
        }

        int[] ids = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            try {
                ids[i] = Integer.parseInt(arrays[i]);
            } catch (NumberFormatException e) {
            }
        }

        return ids;
    }

    public void setFingerprintSensorOptionalTypes(Context context, String types) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_OPTIONAL_TYPES, types);
    }

    /**
     * Gets the default camera type of current device.
     *
     * @param context A Context object
     * @return type id defined in {@link com.quanetia.android.device.BiometricDeviceType}
     */
    public int getDefaultCameraType(Context context) {
        // Falls back to the id of BiometricDeviceType.CAMERA rather than -1, so this getter
        // returns a camera type even before any is saved.
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_CAMERA_TYPE,
                BiometricDeviceType.CAMERA.getId());
    }

    public void setDefaultCameraType(Context context, int cameraType) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_CAMERA_TYPE, cameraType);
    }

    /**
     * Parses the whole stored JSON array with fastjson into a new list on each call, and returns
     * null when nothing has been saved.
     */
    public List<CameraParams> getCameraParams(Context context) {
        String cameraParams = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_CAMERA_PARAMS, null);
        if (TextUtils.isEmpty(cameraParams)) {
            return null;
        }

        return JSON.parseArray(cameraParams, CameraParams.class);
    }

    /**
     * Returns the first stored entry whose facing and orientation both match. With no match it
     * returns a new CameraParams with the field defaults, whose back facing and portrait
     * orientation may differ from the pair asked for. For example, asking for front-facing
     * landscape with no match yields back-facing portrait values.
     */
    public CameraParams getCameraParams(Context context, int screenOrientation, int cameraFacing) {
        List<CameraParams> list = getCameraParams(context);
        if (list != null) {
            for (CameraParams params : list) {
                if (params.cameraFacing == cameraFacing && params.screenOrientation == screenOrientation) {
                    return params;
                }
            }
        }

        return new CameraParams();
    }

    /**
     * Looks up the saved default facing together with the orientation from the current resources
     * Configuration, so the same call returns different params after the screen rotates between
     * portrait and landscape.
     */
    public CameraParams getCurrentCameraParams(Context context) {
        int cameraFacing = getDefaultCameraFacing(context);
        return getCameraParams(context, context.getResources().getConfiguration().orientation, cameraFacing);
    }

    /**
     * Replaces only an existing entry with the same facing and orientation, then saves the whole
     * list again. If no list is stored or no entry matches, nothing is written, so a new pair has
     * to be added through setCameraParams first.
     */
    public void setCurrentCameraParams(Context context, CameraParams params) {
        List<CameraParams> list = getCameraParams(context);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                CameraParams cp = list.get(i);
                if (cp.cameraFacing == params.cameraFacing && cp.screenOrientation == params.screenOrientation) {
                    list.set(i, params);
                    // The return after saving stops at the first match, so each call replaces at
                    // most one entry.
                    setCameraParams(context, list);
                    return;
                }
            }
        }
    }

    /**
     * A null or empty list is ignored, so the stored array cannot be cleared through this method;
     * restore is the path that removes it.
     */
    public void setCameraParams(Context context, List<CameraParams> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        // The list is serialized with fastjson, and the public fields of CameraParams become the
        // JSON properties that getCameraParams reads back.
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_CAMERA_PARAMS, JSON.toJSONString(params));
    }

    public boolean isKeepScreenOnWhilePluggedIn(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_KEEP_SCREEN_ON_WHILE_PLUGGED_IN,
                false);
    }

    public void enableKeepScreenOnWhilePluggedIn(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_KEEP_SCREEN_ON_WHILE_PLUGGED_IN, enabled);
    }

    public boolean isPartialWakeLockEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_PARTIAL_WAKE_LOCK_ENABLED, false);
    }

    public void enablePartialWakeLock(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_PARTIAL_WAKE_LOCK_ENABLED, enabled);
    }

    /**
     * Reads the relay state from the system property first; if it is not set, reads it from shared preferences
     * and caches it in the system property.
     *
     * @param context A Context object.
     * @return A boolean to indicate whether relay module is enabled.
     */
    public boolean isRelayEnabled(Context context) {
        // The property holds "true" or "false" as written here or by enableRelay;
        // Boolean.parseBoolean reads any other non-empty text as false. System properties last
        // only for the process, so after a restart the first call reads preferences again.
        String value = System.getProperty(PREF_KEY_RELAY_ENABLED);
        if (TextUtils.isEmpty(value)) {
            boolean enabled = SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_RELAY_ENABLED, false);
            //Cache the value in the system property for later reads.
            System.setProperty(PREF_KEY_RELAY_ENABLED, String.valueOf(enabled));
            return enabled;
        }

        return Boolean.parseBoolean(value);
    }

    /**
     * Writes preferences and the cached property together; without the property update,
     * isRelayEnabled would keep returning the old cached value for the rest of the process.
     */
    public void enableRelay(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_RELAY_ENABLED, enabled);
        System.setProperty(PREF_KEY_RELAY_ENABLED, String.valueOf(enabled));
    }

    /**
     * Gets whether the wiegand port is enabled, reading the system property first and falling back to shared
     * preferences.
     *
     * @param context A Context object.
     * @return A boolean to indicate whether the wiegand is enabled.
     */
    public boolean isWiegandEnabled(Context context) {
        // Uses the same property-first caching as isRelayEnabled, under the wiegand key.
        String value = System.getProperty(PREF_KEY_WIEGAND_ENABLED);
        if (TextUtils.isEmpty(value)) {
            boolean enabled = SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_WIEGAND_ENABLED, false);
            //Cache the value in the system property for later reads.
            System.setProperty(PREF_KEY_WIEGAND_ENABLED, String.valueOf(enabled));
            return enabled;
        }

        return Boolean.parseBoolean(value);
    }

    /**
     * Updating the property here keeps isWiegandEnabled in step with the newly stored value within
     * this process.
     */
    public void enableWiegand(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_WIEGAND_ENABLED, enabled);
        System.setProperty(PREF_KEY_WIEGAND_ENABLED, String.valueOf(enabled));
    }

    /**
     * Gets whether light module is enabled.
     *
     * @param context A Context object.
     * @return A boolean to indicate whether light module is enabled.
     */
    public boolean isLightEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_LIGHT_ENABLED, false);
    }

    public void enableLight(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_LIGHT_ENABLED, enabled);
    }

    /**
     * Gets whether the serial port is enabled.
     *
     * @param context A Context object.
     * @return A boolean to indicate whether the port is enabled.
     */
    public boolean isSerialPortEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_SERIAL_PORT_ENABLED, false);
    }

    public void enableSerialPort(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_SERIAL_PORT_ENABLED, enabled);
    }

    /**
     * Null when no port has been saved.
     */
    public String getSerialPort(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_SERIAL_PORT, null);
    }

    public void setSerialPort(Context context, String port) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_SERIAL_PORT, port);
    }

    /**
     * -1 when no access type has been saved.
     */
    public int getDefaultAccessType(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_ACCESS_TYPE, -1);
    }

    public void setDefaultAccessType(Context context, int accessType) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_ACCESS_TYPE, accessType);
    }

    public boolean isAutoUpdateApplicationEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_AUTO_UPDATE_APPLICATION_ENABLED, false);
    }

    public void enableAutoUpdateApplication(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_AUTO_UPDATE_APPLICATION_ENABLED, enabled);
    }

    public boolean isAutoBootApplicationEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_AUTO_BOOT_APPLICATION_ENABLED, false);
    }

    public void enableAutoBootApplication(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_AUTO_BOOT_APPLICATION_ENABLED, enabled);
    }

    public int getDefaultLiveFaceRecognitionVersion(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_LIVE_FACE_VERSION, -1);
    }

    public void setDefaultLiveFaceRecognitionVersion(Context context, int version) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_LIVE_FACE_VERSION, version);
    }

    public String getDefaultLiveFaceLicenseFolder(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_DEFAULT_LIVE_FACE_LICENSE_FOLDER, null);
    }

    public void setDefaultLiveFaceLicenseFolder(Context context, String licenseFolder) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_DEFAULT_LIVE_FACE_LICENSE_FOLDER,
                licenseFolder);
    }

    public int getDefaultPeripheralType(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_PERIPHERAL_TYPE, -1);
    }

    public void setDefaultPeripheralType(Context context, int value) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_PERIPHERAL_TYPE, value);
    }

    public boolean isCAEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_CA_ENABLED, false);
    }

    public void enableCA(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_CA_ENABLED, enabled);
    }

    /**
     * AppConfig is checked first: when the feature is unsupported this returns false whatever is
     * stored. enableFingerprintSensor still writes the flag, so the stored value can differ from
     * what this returns.
     */
    public boolean isFingerprintSensorEnabled(Context context) {
        if (!AppConfig.getDefault().isFingerSensorFeatureSupported()) {
            return false;
        }

        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_ENABLED, false);
    }

    public void enableFingerprintSensor(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_SENSOR_ENABLED, enabled);
    }

    public boolean isEventsEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_EVENTS_ENABLED, false);
    }

    public void enableEvents(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_EVENTS_ENABLED, enabled);
    }

    /**
     * Gated by AppConfig face identification support in the same way as
     * isFingerprintSensorEnabled; the stored flag is read only when that support is present.
     */
    public boolean isFaceIdentificationEnabled(Context context) {
        if (!AppConfig.getDefault().isFaceIdentificationFeatureSupported()) {
            return false;
        }

        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_FACE_IDENTIFICATION_ENABLED, false);
    }

    public void enableFaceIdentification(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_FACE_IDENTIFICATION_ENABLED, enabled);
    }

    /**
     * Gated by AppConfig fingerprint identification support; the stored flag matters only when
     * that returns true.
     */
    public boolean isFingerprintIdentificationEnabled(Context context) {
        if (!AppConfig.getDefault().isFingerprintIdentificationFeatureSupported()) {
            return false;
        }

        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_FINGERPRINT_IDENTIFICATION_ENABLED,
                false);
    }

    public void enableFingerprintIdentification(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_FINGERPRINT_IDENTIFICATION_ENABLED, enabled);
    }

    /**
     * Gated by AppConfig card reader support before the stored flag is read.
     */
    public boolean isCardVerificationEnabled(Context context) {
        if (!AppConfig.getDefault().isCardReaderSupported()) {
            return false;
        }

        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_CARD_VERIFICATION_ENABLED, false);
    }

    public void enableCardVerification(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_CARD_VERIFICATION_ENABLED, enabled);
    }

    public String getDefaultIdReaderPower(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_POWER, null);
    }

    public void setDefaultIdReaderPower(Context context, String power) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_POWER, power);
    }

    /**
     * Falls back to 0 when no baudrate has been saved.
     */
    public int getDefaultIdReaderBaudrate(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_BAUDRATE, 0);
    }

    public void setDefaultIdReaderBaudrate(Context context, int baudrate) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_IDREADER_BAUDRATE, baudrate);
    }

    public boolean isDistanceDetectEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_DISTANCE_DETECT_ENABLED, false);
    }

    public void enableDistanceDetect(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_DISTANCE_DETECT_ENABLED, enabled);
    }

    /**
     * Falls back to 0 when no position has been saved.
     */
    public int getCameraPilotPosition(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_CAMERA_PILOT_POSITION, 0);
    }

    public void setCameraPilotPosition(Context context, int position) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_CAMERA_PILOT_POSITION, position);
    }

    /**
     * Defaults to Camera.CameraInfo.CAMERA_FACING_BACK, the same as the CameraParams default
     * facing, so getCurrentCameraParams on a fresh install looks for a back-facing entry.
     */
    public int getDefaultCameraFacing(Context context) {
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_DEFAULT_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void setDefaultCameraFacing(Context context, int cameraFacing) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_DEFAULT_CAMERA_FACING, cameraFacing);
    }

    /**
     * Enables or disables printer.
     * @param context A Context object.
     * @param enabled True to enable printer.
     */
    public void enablePrinter(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_PRINTER_ENABLED, enabled);
    }
    /**Gets whether printer is enabled.
     *@param context A Context object.
     *@return A boolean to indicate whether printer is enabled.
     */
    public boolean isPrinterEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_PRINTER_ENABLED, false);
    }
    /**
     * Enables or disables door sensor.
     * @param context A Context object.
     * @param enabled True to enable door sensor.
     */

    public void enableDoorSensor(Context context, boolean enabled) {
        // Also updates the cached property, so isDoorSensorEnabled sees the new value at once in
        // this process.
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_DOOR_SENSOR_ENABLED, enabled);
        System.setProperty(PREF_KEY_DOOR_SENSOR_ENABLED, String.valueOf(enabled));
    }
    /**
     * Reads the door sensor state from the system property first; if it is not set, reads it from shared
     * preferences and caches it in the system property.
     * @param context A Context object.
     * @return A boolean to indicate whether door sensor is enabled.
     */
    public boolean isDoorSensorEnabled(Context context) {
        // Uses the same property-first caching as isRelayEnabled; a value cached here survives
        // until enableDoorSensor or restore changes the property.
        String value = System.getProperty(PREF_KEY_DOOR_SENSOR_ENABLED);
        if (TextUtils.isEmpty(value)) {
            boolean enabled = SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_DOOR_SENSOR_ENABLED, false);
            //Cache the value in the system property for later reads.
            System.setProperty(PREF_KEY_DOOR_SENSOR_ENABLED, String.valueOf(enabled));
            return enabled;
        }

        return Boolean.parseBoolean(value);
    }

    /**
     * The model saved here is also what hasConfigured checks.
     */
    public String getDeviceModel(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_DEVICE_MODEL, null);
    }

    /**
     * Reads the model from preferences, while getDeviceType() without a context reads the system
     * property. setDeviceModel(Context, String) writes both, but setDeviceModel(String) updates
     * only the property.
     */
    public DeviceType getDeviceType(Context context) {
        return DeviceType.getDeviceType(getDeviceModel(context));
    }

    /**
     * When the system property has no model, for example before any setDeviceModel call in this
     * process, it falls back to DeviceType's own no-argument lookup.
     */
    public DeviceType getDeviceType() {
        String model = System.getProperty(PREF_KEY_DEVICE_MODEL);
        if (TextUtils.isEmpty(model)) {
            return DeviceType.getDeviceType();
        }

        return DeviceType.getDeviceType(model);
    }

    /**
     * Changes only the in-process system property, not preferences, so the value is gone after a
     * restart. System.setProperty rejects a null model with a NullPointerException.
     */
    public void setDeviceModel(String model) {
        System.setProperty(PREF_KEY_DEVICE_MODEL, model);
    }

    /**
     * Writes preferences, then the system property, then DeviceInfo, so the context-based getter,
     * the property-based getter and DeviceInfo all hold the same model.
     */
    public void setDeviceModel(Context context, String model) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_DEVICE_MODEL, model);
        setDeviceModel(model);
        DeviceInfo.setDeviceModel(model);
    }

    public boolean isWhitelistEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_WHITELIST_ENABLED, false);
    }

    public void enableWhitelist(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_WHITELIST_ENABLED, enabled);
    }

    public boolean isEditingBlacklistEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_EDITING_BLACKLIST_ENABLED, false);
    }

    public void enableEditingBlacklist(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_EDITING_BLACKLIST_ENABLED, enabled);
    }

    public boolean isEditingWhitelistEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_EDITING_WHITELIST_ENABLED, false);
    }

    public void enableEditingWhitelist(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_EDITING_WHITELIST_ENABLED, enabled);
    }

    public boolean isAdjustLightBrightnessEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_ADJUSTING_LIGHT_BRIGHTNESS_ENABLED,
                false);
    }

    public void enableAdjustingLightBrightness(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_ADJUSTING_LIGHT_BRIGHTNESS_ENABLED,
                enabled);
    }

    public String getConfigVersion(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_CONFIG_VERSION, "");
    }

    public void setConfigVersion(Context context, String version) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_CONFIG_VERSION, version);
    }

    /**
     * True once a non-empty model has been saved to preferences. restore clears the file, so this
     * returns false afterwards until a model is saved again.
     */
    public boolean hasConfigured(Context context) {
        return !TextUtils.isEmpty(getDeviceModel(context));
    }

    /**
     * Saves the supported extension peripheral device type by current device.
     * @param context A Context object.
     * @param types Supported device types separated by "," and the type is the id defined in
     *              {@link com.quanetia.android.device.BiometricDeviceType}.
     */
    public void setPeripheralOptionalTypes(Context context, String types) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_PERIPHERAL_OPTIONAL_TYPES, types);
    }

    /**
     * Gets the supported extension peripheral device type list by current device.
     * @param context A Context object.
     * @return The peripheral device type list supported by current device, the type is the id defined in
     *              {@link com.quanetia.android.device.BiometricDeviceType}
     */
    public int[] getPeripheralOptionalTypes(Context context) {
        // Parsed like the other optional type lists, so "5,,6" yields [5, 0, 6] because the empty
        // middle entry fails to parse.
        String types = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_PERIPHERAL_OPTIONAL_TYPES, "");
        if (TextUtils.isEmpty(types)) {
            return null;
        }

        String[] arrays = types.split(",");
        if (arrays.length == 0) {
            return null;
        }

        int[] ids = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            try {
                ids[i] = Integer.parseInt(arrays[i]);
            } catch (NumberFormatException e) {
            }
        }

        return ids;
    }

    /**
     * Enables or disables RTC (Real-Time clock)
     * @param context A Context object.
     * @param enabled A Boolean to decide whether enable RTC.
     */
    public void enableRtc(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_RTC_ENABLED, enabled);
    }

    /**
     * Checks whether RTC is enabled
     * @param context A Context object.
     * @return A Boolean to indicate whether RTC is enabled.
     */
    public boolean isRtcEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_RTC_ENABLED,false);
    }

    /**
     * Sets whether power saving mode is on by default.
     * @param context A Context object.
     * @param enabled A Boolean to decide whether to enter power saving mode.
     */
    public void setDefaultPowerSave(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_DEFAULT_POWER_SAVE, enabled);
    }

    /**
     * Gets whether power saving mode is on by default.
     * @param context A Context object.
     * @return A Boolean to indicate whether power saving mode is on by default.
     */
    public boolean getDefaultPowerSave(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_DEFAULT_POWER_SAVE,false);
    }

    /**
     * Gets whether scheduled power on/off is enabled
     * @param context A Context object.
     * @return A Boolean to indicate whether the scheduled power on/off is enabled
     */
    public boolean isScheduledPowerOnOffEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_SCHEDULED_POWER_ON_OFF, false);
    }

    /**
     * Enables or disables scheduled power on/off.
     * @param context A Context object.
     * @param enabled A Boolean to decide whether scheduled power on/off is enabled.
     */
    public void enableScheduledPowerOnOff(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_SCHEDULED_POWER_ON_OFF, enabled);
    }

    /**
     * Gets whether advertisement is enabled.
     * @param context A Context object.
     * @return A Boolean to indicate whether advertisement is enabled.
     */
    public boolean isAdvertisementEnabled(Context context) {
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE, PREF_KEY_ADVERTISEMENT_ENABLED, false);
    }

    /**
     * Enables or disables advertisement.
     * @param context A Context object.
     * @param enabled Whether advertisement is enabled.
     */
    public void enableAdvertisement(Context context, boolean enabled) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, PREF_KEY_ADVERTISEMENT_ENABLED, enabled);
    }

    /**
     * Saves the power controller code.
     * @param context A Context object.
     * @param powerController The power controller code.
     */
    public void setPowerController(Context context, String powerController) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_POWER_CONTROLLER, powerController);
    }

    /**
     * Gets the power controller code.
     * @param context A Context object
     * @return Power controller code, or null if not set.
     */
    public String getPowerController(Context context) {
        return SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_POWER_CONTROLLER, null);
    }

    /**
     * Each camera index gets its own key; for example, index 1 writes
     * pref_key_camera_supported_preview_size_1 as a fastjson array string. Saving again for the
     * same index replaces the earlier list.
     */
    public void setCameraSupportedPreviewSize(Context context, int cameraIndex, List<Size> sizes) {
        String json = JSONArray.toJSONString(sizes);
        SharedPreferencesHelper.setStringValue(context, PREF_FILE,
                PREF_KEY_CAMERA_SUPPORTED_PREVIEW_SIZE + "_" + cameraIndex, json);
    }

    /**
     * Returns null when nothing has been saved for that index. A saved empty list comes back as an
     * empty list, because its JSON text "[]" is not an empty string.
     */
    public List<Size> getCameraSupportedPreviewSize(Context context, int cameraIndex) {
        String json = SharedPreferencesHelper.getString(context, PREF_FILE,
                PREF_KEY_CAMERA_SUPPORTED_PREVIEW_SIZE + "_" + cameraIndex, null);
        if (!TextUtils.isEmpty(json)) {
            return JSONArray.parseArray(json, Size.class);
        }

        return null;
    }

    public void setCameraIndex(Context context, int cameraIndex) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_CAMERA_INDEX, cameraIndex);
    }

    public int getCameraIndex(Context context) {
        // -1 when no camera index has been saved.
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_CAMERA_INDEX, -1);
    }

    public void setPrinterType(Context context, int printerType) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, PREF_KEY_PRINTER_TYPE, printerType);
    }

    public int getPrinterType(Context context) {
        // Falls back to 0 when no printer type has been saved.
        return SharedPreferencesHelper.getInt(context, PREF_FILE, PREF_KEY_PRINTER_TYPE, 0);
    }

    /**
     * Delegates to the device provider obtained from RouterManager; when no provider is available
     * the call does nothing.
     */
    public void recoveryDeviceParams(Context context) {
        IDeviceProvider deviceProvider = RouterManager.getInstance().getDeviceConfig();
        if (deviceProvider != null) {
            deviceProvider.recoveryDeviceParams(context);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void restore(Context context) {
        SharedPreferences sp = SharedPreferencesHelper.getSharedPreferences(context, PREF_FILE);
        // clear() empties the in-memory preferences at once, and apply() writes the empty file in
        // the background, so the init() call below already sees no stored values. The system
        // properties caching the relay, wiegand and door sensor flags are cleared too, so their
        // getters read preferences again. The device model property is left as it is.
        sp.edit().clear().apply();
        System.clearProperty(PREF_KEY_RELAY_ENABLED);
        System.clearProperty(PREF_KEY_WIEGAND_ENABLED);
        System.clearProperty(PREF_KEY_DOOR_SENSOR_ENABLED);
        //Re-initialize the configuration through the device provider.
        IConfig deviceConfig = RouterManager.getInstance().getDeviceConfig();
        // With no provider, the file stays empty and every getter returns its default until values
        // are written again.
        if (deviceConfig != null) {
            deviceConfig.init(context);
        }
    }

    /**
     * Display settings for one camera facing and screen orientation pair, stored as an element of
     * the camera params JSON array. The facing and orientation fields act as the lookup key for
     * getCameraParams and setCurrentCameraParams.
     */
    public static final class CameraParams implements Serializable {
        /**
         * A fixed serialization id for Java serialization of this Serializable class; changing it
         * makes instances serialized earlier unreadable.
         */
        private static final long serialVersionUID = 16234941211L;
        /**
         * Together with screenOrientation, this forms the match key; the defaults are back facing
         * and portrait.
         */
        public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        public int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        public boolean cameraAutoFocusEnabled = false;
        public boolean cameraFlipMirrorEnabled = false;
        /**
         * Rotation of the camera preview.
         */
        public int cameraRotation = Surface.ROTATION_0;
        public int cameraDisplayOrientation = 0;
        /**
         * Kept as "WIDTHxHEIGHT" text, with "1x1" as the default; setPreviewSize writes "0" for a
         * null size.
         */
        public String cameraPreviewSize = "1x1";
        /**
         * Rotation of the TextureView.
         */
        public int textureViewRotation = 0;
        /**
         * Flips mirror to display preview view.
         */
        public boolean textureViewFlipMirrorEnabled = false;
        /**
         * Whether the texture view is rotated strictly.
         */
        public boolean rotateTextureViewStrictly = false;

        /**
         * Parses cameraPreviewSize, so "1280x720" gives a size of 1280 by 720. An empty string,
         * "0", text that does not split on a lowercase "x" into two parts (such as "1280*720" or
         * "1280X720"), or non-numeric parts like "axb" all give 1 by 1, so the result is never
         * null.
         */
        public Size getPreviewSize() {
            if (TextUtils.isEmpty(cameraPreviewSize) || cameraPreviewSize.equalsIgnoreCase("0")) {
                return new Size(1, 1);
            }

            String[] array = cameraPreviewSize.split("x");
            if (array.length == 2) {
                try {
                    return new Size(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return new Size(1, 1);
        }

        /**
         * A null size is stored as "0", which getPreviewSize maps back to 1 by 1. Reading back a
         * non-null size depends on Size.toString producing the "WIDTHxHEIGHT" form that
         * getPreviewSize splits.
         */
        public void setPreviewSize(Size size) {
            cameraPreviewSize = size == null ? "0" : size.toString();
        }

        @Override
        public String toString() {
            // Builds a readable dump of every field, with cameraPreviewSize quoted because it is
            // stored as text.
            return  "CameraParams{" +
                    "cameraFacing=" + cameraFacing +
                    ", screenOrientation=" + screenOrientation +
                    ", cameraAutoFocusEnabled=" + cameraAutoFocusEnabled +
                    ", cameraFlipMirrorEnabled=" + cameraFlipMirrorEnabled +
                    ", cameraRotation=" + cameraRotation +
                    ", cameraDisplayOrientation=" + cameraDisplayOrientation +
                    ", cameraPreviewSize='" + cameraPreviewSize + '\'' +
                    ", textureViewRotation=" + textureViewRotation +
                    ", textureViewFlipMirrorEnabled=" + textureViewFlipMirrorEnabled +
                    ", rotateTextureViewStrictly=" + rotateTextureViewStrictly +
                    '}';
        }
    }
}
