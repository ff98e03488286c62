/*
 * Defines the device's configuration keys, defaults and media paths, and reads and writes settings
 * through one process-wide instance. The typed getProperty and setProperty overloads keep each
 * value in the main preferences file and mirror it as a JVM system property. Once a key has been
 * read or written, later reads come from that property instead of the file. SAM ID, device ID, the
 * first-boot flags and the logged-in operator type live in their own preferences files, which
 * restore leaves alone. Other methods build the media directories and file names under the storage
 * root, and keep the ADB flag in step with the system setting.
 */
package com.quanetia.android.common.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.intentfilter.androidpermissions.PermissionManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.InterProcessResolver;
import com.quanetia.android.util.SharedPreferencesHelper;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ValidationUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements IConfig's init, load, restore and destroy steps. Instances come only from getDefault,
 * because the constructor is private.
 */
public final class SettingManager implements IConfig {

    // device configs
    public static final String VOICE_ENABLED = "pref_key_voice_enabled";       //是否启用语音提示
    public static final String LOCK_DELAY = "pref_key_lock_delay";
    /**
     * Keys with float defaults must be read and written with the float overloads. The cached
     * system property is parsed by the matching type, so an int getter on this key would fail on
     * cached text such as "5.0".
     */
    public static final float DEFAULT_LOCK_DELAY = 5;
    public static final String PRINT_INTERVAL = "pref_key_print_interval";
    public static final float DEFAULT_PRINT_INTERVAL = 10;
    public static final String PRINTER_TYPE = "pref_key_printer_type";
    public static final int DEFAULT_PRINTER_TYPE = 0;
    public static final String AUTO_TIME = "pref_key_auto_time";
    public static final boolean DEFAULT_AUTO_TIME = false;
    public static final String AUTO_BOOT_APP = "pref_key_auto_boot_app";
    public static final boolean DEFAULT_AUTO_BOOT_APP = true;
    /**
     * Relay modes are 0 to 2, while Wiegand output and door sensor use 100 and 101, so the modes
     * do not form one contiguous range.
     */
    public static final String ACCESS_CONTROL_MODE = "pref_key_access_control_mode";
    public static final int ACCESS_CONTROL_MODE_RELAY0 = 0;
    public static final int ACCESS_CONTROL_MODE_RELAY1 = 1;
    public static final int ACCESS_CONTROL_MODE_RELAY2 = 2;
    public static final int ACCESS_CONTROL_MODE_WIEGAND_OUT = 100;
    public static final int ACCESS_CONTROL_MODE_DOOR_SENSOR = 101;
    public static final int DEFAULT_ACCESS_CONTROL_MODE = ACCESS_CONTROL_MODE_RELAY0;
    public static final String DOOR_SENSOR_TYPE = "pref_key_door_sensor_type";
    public static final int DEFAULT_DOOR_SENSOR_TYPE = 0; //门磁类型
    public static final String DOOR_SENSOR_DELAY = "pref_key_door_sensor_delay";
    public static final float DEFAULT_DOOR_SENSOR_DELAY = 5;
    public static final String DOOR_SENSOR_ALARM_DELAY = "pref_key_door_sensor_alarm_delay";
    public static final float DEFAULT_DOOR_SENSOR_ALARM_DELAY = 8;
    public static final String TAMPER_ALARM = "pref_key_tamper_alarm";
    public static final boolean DEFAULT_TAMPER_ALARM_ENABLED = false;
    /**
     * The stored key ends in upper-case letters. Preference and system property keys are
     * case-sensitive, so other code must use this constant rather than retyping the key.
     */
    public static final String BARCODE_SCANNER_ENABLED = "pref_key_barcode_scanner_ENABLED";
    public static final boolean DEFAULT_BARCODE_SCANNER_ENABLED = true;
    public static final String SCREEN_SAVER_ENABLED = "pref_key_screen_saver_enabled";
    public static final boolean DEFAULT_SCREEN_SAVER_ENABLED = true;
    public static final String ADVERTISEMENT_ENABLED = "pref_key_advertisement_enabled"; //屏保
    public static final boolean DEFAULT_ADVERTISEMENT_ENABLED = true;
    /**
     * The key text is used exactly as written. Changing its spelling would orphan values already
     * saved under the old key.
     */
    public static final String ADVERTISEMENT_IMAGE_DISPLAY_INTERVAL = "pref_key_advertisement_image_diplay_interval"; //图片播放间隔
    public static final float DEFAULT_ADVERTISEMENT_IMAGE_DISPLAY_INTERVAL = 3f;
    public static final String ADVERTISEMENT_TRIGGER_INTERVAL = "pref_key_advertisement_trigger_interval";
    public static final float DEFAULT_ADVERTISEMENT_TRIGGER_INTERVAL = 1f;
    public static final String ADVERTISEMENT_ADDED = "pref_key_advertisement_added";
    /**
     * Holds a "start,end" string written by setAdvertiseTimePeriod. It skips the system property
     * cache but still sits in the main file, so restore clears it.
     */
    public static final String ADVERTISEMENT_TIME_PERIOD = "pref_key_advertisement_time_period";
    public static final String POWER_SAVE_ENABLED = "pref_key_power_save_enabled";
    public static final boolean DEFAULT_POWER_SAVE_ENABLED = true;
    public static final String VISIBLE_LIGHT_ENABLED = "pref_key_visible_light_enabled"; //可见光
    public static final boolean DEFAULT_VISIBLE_LIGHT_ENABLED = true;
    public static final String WINDOW_INACTIVITY_TIMEOUT = "pref_key_window_inactivity_timeout";
    public static final float DEFAULT_WINDOW_INACTIVITY_TIMEOUT = 30;
    public static final String DEBUG_MODE = "pref_key_debug_mode";              //是否为开发者模式
    public static final String ADB_ENABLED = "pref_key_adb_enabled";
    public static final boolean DEFAULT_ADB_ENABLED = true;
    public static final String CA_ENABLED = "pref_key_ca_enabled";
    public static final boolean DEFAULT_CA_ENABLED = false;
    public static final String WIEGAND_OUT_FORMAT = "pref_key_wiegand_out_format";
    public static final String WIEGAND_OUT_DATA_TYPE = "pref_key_wiegand_out_data_type";
    public static final int WIEGAND_OUT_DATA_TYPE_USER_PIN = 0;
    public static final int WIEGAND_OUT_DATA_TYPE_CARD_NO = 1;
    /**
     * Wiegand output sends the user PIN by default, not the card number.
     */
    public static final int DEFAULT_WIEGAND_OUT_DATA_TYPE = WIEGAND_OUT_DATA_TYPE_USER_PIN;
    public static final String DISPLAY_AUTHENTICATE_RESULT_TIMEOUT = "pref_key_display_authenticate_result_timeout";
    public static final float DEFAULT_DISPLAY_AUTHENTICATE_RESULT_TIMEOUT = 1f;
    public static final String SET_AS_HOME_SCREEN = "pref_key_set_as_default_home_screen";
    public static final boolean DEFAULT_SET_AS_HOME_SCREEN = false;
    public static final String FULLSCREEN_ENABLED = "pref_key_fullscreen_enabled";
    public static final String FINGERPRINT_TEMPLATE_CAPACITY = "pref_key_fingerprint_template_capacity";
    public static final String IDREADER_CIRCULAR_READING_ENABLED = "pref_key_idreader_circular_reading_enabled"; //居民二代证是否启用循环读卡
    public static final String IDREADER_OFF_CARD_EVENT_ENABLED = "pref_key_idreader_off_card_event_enabled";
    public static final String PRINT_EVENT_LOG = "pref_key_print_event_log";     //是否启用打印
    public static final boolean DEFAULT_NEVER_SAVING_EVENT_LOG = false;
    public static final String NEVER_SAVING_EVENT_LOG = " pref_key_never_saving_event_log";            //是否禁止存储记录
    public static final String BACKUP_SYNCED_EVENT_LOG_ONLY = "pref_key_backup_synced_event_log_only";  //是否仅备份已同步记录
    public static final String DEFAULT_EVENT_BACKUP_FILE_NAME = "eventlog";
    public static final String EVENT_LOG_BACKUP_FILE_NAME = "pref_key_event_log_bak_file_name";  //备份文件名

    /**
     * Root of every media directory below. These are plain static fields computed once at class
     * initialisation, so reassigning BASE_MEDIA_FOLDER afterwards leaves the derived paths
     * unchanged.
     */
    public static String BASE_MEDIA_FOLDER = StorageProfile.STORAGE_DIRECTORY;

    /**
     * Two levels below the root; createMediaFolderIfNotExists creates it and deleteMediaFolder
     * removes it.
     */
    public static String EVENT_BACKUP_DIRECTORY = BASE_MEDIA_FOLDER + "/event_backup/excel";
    public static final String EVENT_LOG_CIRCULAR_DELETING_ENABLED = "pref_key_event_log_circular_deleting_enabled";  //事件日志是否循环删除（当记录满时）
    public static final boolean DEFAULT_EVENT_LOG_CIRCULAR_DELETING_ENABLED = false;
    public static final String EVENT_PICTURE_CIRCULAR_DELETING_ENABLED = "pref_key_event_picture_circular_deleting_enabled";  //上传图片是否循环删除（当图片满时）
    public static final boolean DEFAULT_EVENT_PICTURE_CIRCULAR_DELETING_ENABLED = true;
    public static String BIOMETRIC_IMAGE_DIRECTORY = BASE_MEDIA_FOLDER + "/biometric_image";                    //存储照片文件夹
    public static String USER_AVATAR_DIRECTORY = BASE_MEDIA_FOLDER + "/user_photo";
    public static String VERIFICATION_PICTURE_DIRECTORY = BASE_MEDIA_FOLDER + "/verification_picture";
    public static String ID_PHOTO_DIRECTORY = BASE_MEDIA_FOLDER + "/id_photo";
    public static String ID_VERIFY_PICTURE_DIRECTORY = BASE_MEDIA_FOLDER + "/id_verify_picture";
    public static String ADVERTISE_DIRECTORY = BASE_MEDIA_FOLDER + "/advertise";
    /**
     * Quality values use Bitmap.compress's 0 to 100 scale: person and face photos keep full
     * quality, while event pictures drop to 30 for smaller files.
     */
    public static final Bitmap.CompressFormat DEFAULT_IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_PERSON_PHOTO_COMPRESS_QUALITY = 100;
    public static final int DEFAULT_FACE_PHOTO_COMPRESS_QUALITY = 100;
    public static final int DEFAULT_EVENT_PICTURE_COMPRESS_QUALITY = 30;
    public static final String DUPLICATED_PUNCH_INTERVAL = "pref_key_duplicated_punch_interval";               //重复考勤时间间隔
    public static final float DEFAULT_DUPLICATED_PUNCH_INTERVAL = 3;
    public static final String SCREEN_DISPLAY_MODE = "pref_key_screen_display_mode";
    /**
     * Display mode values are compared ignoring case in isFullScreenEnabled.
     */
    public static final String SCREEN_DISPLAY_MODE_FULLSCREEN = "fullscreen";
    public static final String SCREEN_DISPLAY_MODE_NORMAL = "normal";
    public static final String DEFAULT_SCREEN_DISPLAY_MODE = SCREEN_DISPLAY_MODE_FULLSCREEN;
    public static final String LIGHT_BRIGHTNESS = "pref_key_light_brightness";
    public static final int DEFAULT_LIGHT_BRIGHTNESS = 50;
    /**
     * Joins the parts of every media file name built by the create...Path methods.
     */
    public static final String MEDIA_FILE_NAME_SEPARATOR = "_";
    public static final String WHITELIST_ENABLED = "pref_key_whitelist_enabled";
    public static final boolean DEFAULT_WHITELIST_ENABLED = false;
    public static final String PERSIST_FAILED_EVENT_LOG = "pref_key_persist_failed_event_log"; //是否本地保存上传失败的记录
    public static final String CARD_READER = "pref_key_card_reader";
    public static final int DEFAULT_CARD_READER = 0;
    public static final String PIN_FORMAT = "pref_key_pin_format";
    public static final int PIN_FORMAT_NUMERIC_ONLY = 0;
    public static final int PIN_FORMAT_ALPHANUMERIC = 1;
    /**
     * load hands the stored value, or this alphanumeric default, to ValidationUtils, and restore
     * resets ValidationUtils to it.
     */
    public static final int DEFAULT_PIN_FORMAT = PIN_FORMAT_ALPHANUMERIC;
    // faces configs
    public static final String FACE_ALGORITHM_DETECT_DISTANCE = "pref_key_detect_distance";
    public static final int DEFAULT_FACE_ALGORITHM_DETECT_DISTANCE = 0;
    public static final String FACE_ALGORITHM_MIN_EYE_DISTANCE = "pref_key_min_eye_distance";
    public static final int DEFAULT_FACE_ALGORITHM_MIN_EYE_DISTANCE = 0;
    public static final String ENROLL_FACE_TEMPLATE_NUM = "pref_key_enroll_face_template_number";
    public static final int DEFAULT_ENROLL_FACE_TEMPLATE_NUM = 1;
    public static final boolean DEFAULT_CHECK_FACE_ENROLLED = true;
    public static final String FACE_ENROLLMENT_THRESHOLD = "pref_key_face_enrollment_threshold";
    public static final int DEFAULT_FACE_ENROLLMENT_THRESHOLD = 85;
    public static final String FACE_IDENTIFICATION_THRESHOLD = "pref_key_face_identification_threshold";
    public static final int DEFAULT_FACE_IDENTIFICATION_THRESHOLD = 75;
    /**
     * Ceiling of the face identification threshold scale; the identification default of 75 sits
     * below it.
     */
    public static final int DEFAULT_MAX_FACE_IDENTIFICATION_THRESHOLD = 100;
    public static final String FACE_VERIFICATION_THRESHOLD = "pref_key_face_verification_threshold";
    public static final int DEFAULT_FACE_VERIFICATION_THRESHOLD = 75;
    public static final String MOTION_DETECT_THRESHOLD = "pref_key_motion_detect_threshold"; //动态检测阈值
    public static final float DEFAULT_MOTION_DETECT_THRESHOLD = 1f;
    public static final String FACE_CONTINUOUS_SUCCESS_TIMES = "pref_key_face_continuous_success_times";
    public static final int DEFAULT_FACE_CONTINUOUS_SUCCESS_TIMES = 1;
    public static final String FACE_CONTINUOUS_FAIL_TIMES = "pref_key_face_continuous_fail_times";
    public static final int DEFAULT_FACE_CONTINUOUS_FAIL_TIMES = 3;
    public static final String VERIFICATION_FACE_SIMILARITY = "pref_key_verification_face_similarity";
    public static final int DEFAULT_VERIFICATION_FACE_SIMILARITY = 2;
    public static final String IDENTIFICATION_FACE_SIMILARITY = "pref_key_identification_face_similarity";
    public static final int DEFAULT_IDENTIFICATION_FACE_SIMILARITY = 2;
    public static final String FACE_ID_VERIFY_THRESHOLD = "pref_key_face_id_verify_threshold";
    public static final int DEFAULT_FACE_ID_VERIFY_THRESHOLD = 65;
    public static final String IDCARD_VERIFICATION_FACE_SIMILARITY = "pref_key_idcard_verification_face_similarity";
    public static final int DEFAULT_IDCARD_VERIFICATION_FACE_SIMILARITY = 2;
    public static final String CARD_COMBINATION_VERIFICATION_TYPE = "pref_key_card_combination_verification_type";
    public static final int DEFAULT_CARD_COMBINATION_VERIFICATION_TYPE = 0x1001;
    /**
     * A compile-time constant, not a stored preference, so setProperty cannot change it and
     * restore does not touch it.
     */
    public static final boolean OPEN_CTID = true;


    public static final String LIVENESS_DETECT_ENABLED = "pref_key_liveness_detect_enabled";
    public static final boolean DEFAULT_LIVENESS_DETECT_ENABLED = true;
    public static final String LIVENESS_DETECT_THRESHOLD = "pref_key_liveness_detect_threshold";
    public static final float DEFAULT_LIVENESS_DETECT_THRESHOLD = 75.0f;
    public static final String LIVENESS_DETECT_LEVEL = "pref_key_liveness_detect_level"; //活体等级
    public static final int DEFAULT_LIVENESS_DETECT_LEVEL = 2;
    public static final String IDCARD_VERIFICATION_INTERVAL = "pref_key_idcard_verification_interval";
    public static final float DEFAULT_IDCARD_VERIFICATION_INTERVAL = 0.8f;
    public static final String IDCARD_VERIFICATION_TIMEOUT = "pref_key_idcard_verification_timeout";
    public static final float DEFAULT_IDCARD_VERIFICATION_TIMEOUT = 20f;
    public static final String IDCARD_VERIFICATION_MODE = "pref_key_idcard_verification_mode";
    /**
     * The default mode 3 equals IDCARD_VERIFICATION_MODE_FP_FACE, defined below.
     */
    public static final int DEFAULT_IDCARD_VERIFICATION_MODE = 3;
    public static final int IDCARD_VERIFICATION_MODE_FACE = 1;
    public static final int IDCARD_VERIFICATION_MODE_FACE_FP = 2;
    public static final int IDCARD_VERIFICATION_MODE_FP_FACE = 3;
    public static final int IDCARD_VERIFICATION_MODE_CTID = 4;
    public static final int IDCARD_VERIFICATION_MODE_FACE_CTID = 5;
    public static final int IDCARD_VERIFICATION_MODE_IDCARD_ONLY = 6;

    public static final String FP_SENSOR_ENABLED = "pref_key_fp_sensor_enabled";    //是否启用指纹模块

    public static final boolean DEFAULT_FP_SENSOR_ENABLED = true;
    public static final String FP_ENROLLMENT_THRESHOLD = "pref_key_fp_enrollment_threshold";
    public static final int DEFAULT_FP_ENROLLMENT_THRESHOLD = 50;
    public static final String FP_IDENTIFICATION_THRESHOLD = "pref_key_fp_identification_threshold";
    public static final int DEFAULT_FP_IDENTIFICATION_THRESHOLD = 70;
    public static final String FP_VERIFICATION_THRESHOLD = "pref_key_fp_verification_threshold";
    public static final int DEFAULT_FP_VERIFICATION_THRESHOLD = 50;
    public static final String FP_CONTINUOUS_SUCCESS_TIMES = "pref_key_fp_continuous_success_times";
    public static final int DEFAULT_FP_CONTINUOUS_SUCCESS_TIMES = 1;
    public static final String FP_CONTINUOUS_FAIL_TIMES = "pref_key_fp_continuous_fail_times";
    public static final int DEFAULT_FP_CONTINUOUS_FAIL_TIMES = 3;


    /**
     * These four keys are private, so they are reached only through the is... and enable... pairs
     * at the end of the class, which also fix their defaults.
     */
    private static final String FINGERPRINT_IDENTIFICATION_ENABLED = "pref_key_fingerprint_identification_enabled";
    private static final String CARD_VERIFICATION_ENABLED = "pref_key_card_verification_enabled";
    private static final String FACE_IDENTIFICATION_ENABLED = "pref_key_face_identification_enabled";
    private static final String IDCARD_VERIFICATION_ENABLED = "pref_key_idcard_verification_enabled";

    /**
     * Main preferences file behind getProperty and setProperty; restore clears only this file.
     */
    private static final String PREF_FILE = "bioid_config";
    private static final String PREF_KEY_SAM_ID = "pref_key_sam_id";
    /**
     * SAM ID and device ID each get a separate file, so resetting the settings keeps the device's
     * identity.
     */
    private static final String PREF_FILE_SAM_ID = "sam_id";
    private static final String PREF_KEY_DEVICE_ID = "pref_key_device_id";
    private static final String PREF_FILE_DEVICE_ID = "device_id";
    private static final String PREF_KEY_FIRST_BOOT = "pref_key_first_boot";
    private static final String PREF_FILE_FIRST_BOOT = "first_boot";
    /**
     * Used as it stands; the key text differs in spelling from the constant name, and only the key
     * text matters for stored data.
     */
    private static final String PREF_KEY_HAS_STALE_CACHE_CLERA_AT_FIRST_RUNNING = "pref_key_has_stale_cache_clear_at_first_running";
    /**
     * Holds an "on,off" string managed by getLightTimeInterval and setLightTimeInterval.
     */
    private static final String PREF_KEY_LIGHT_TIME_INTERVAL = "pref_key_light_time_interval";

    private static final String PREF_FILE_OPERATOR = "current_operator";
    /**
     * Stored in its own current_operator file, outside the main settings.
     */
    private static final String LOGIN_OPERATOR_TYPE = "pref_key_login_operator_type";

    /**
     * Saves the requested state first, so isAdbEnabled can still report it if the system write
     * fails. The result of the permission check arrives through the listener, so the system
     * setting may change after this method returns.
     */
    public void enableAdb(Context context, boolean enable) {
        getDefault().setProperty(context, ADB_ENABLED, enable);
        PermissionManager.getInstance(context).checkPermissions(new HashSet<String>() {
            {
                this.add(Manifest.permission.WRITE_SECURE_SETTINGS);
            }
        }, new PermissionManager.PermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // Settings.Global stores ADB as an integer, so true becomes 1 and false 0. A
                    // failure is only printed, and the preference saved above stays as written.
                    Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, enable ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied() {
                // Without the permission, the same setting is passed as the string "1" or "0" to
                // InterProcessResolver.
                InterProcessResolver.invoke(context, "Settings.Global.putInt", InterProcessResolver.withSetting(Settings.Global.ADB_ENABLED, enable ? "1" : "0"));
            }
        });
    }

    /**
     * The live system value wins: it is copied into the preference and cache before returning, so
     * a change made outside this app overwrites the stored flag. If reading the system setting
     * fails, the last stored value is returned, or true when none was saved.
     */
    public boolean isAdbEnabled(Context context) {
        try {
            // A missing system entry reads as 0, which counts as disabled.
            boolean value = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0);
            getDefault().setProperty(context, ADB_ENABLED, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads through getProperty, which now finds the value just cached by setProperty.
        return getDefault().getProperty(context, ADB_ENABLED, DEFAULT_ADB_ENABLED);
    }

    /**
     * Reads the viewing window straight from the main file. For example, "480,1080" yields {480,
     * 1080}, while a missing, empty or malformed value such as "480" yields the whole-day default.
     */
    public int[] getAdvertiseTimePeriod(Context context) {
        String value = SharedPreferencesHelper.getString(context, PREF_FILE, ADVERTISEMENT_TIME_PERIOD, null);
        if (!TextUtils.isEmpty(value)) {
            String[] pieces = value.split(",");
            // Exactly two parts are needed. "480,1080," still passes, because split drops trailing
            // empty strings, but "480,,1080" gives three parts and falls back to the default.
            if (pieces != null && pieces.length == 2) {
                return new int[]{Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1])};
            }
        }

        // The whole-day default is 0 to 23*60+59, that is {0, 1439}.
        return new int[]{0, 23 * 60 + 59};
    }

    public void setAdvertiseTimePeriod(Context context, int start, int end) {
        // Joins the two values with a comma in the format getAdvertiseTimePeriod splits, so (480,
        // 1080) is stored as "480,1080".
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, ADVERTISEMENT_TIME_PERIOD, start + "," + end);
    }

    /**
     * volatile, so the double-checked locking in getDefault gives other threads a fully built
     * instance.
     */
    private static volatile SettingManager sDefault = null;

    private SettingManager() {
    }

    /**
     * The first caller creates the instance while holding the class lock; later callers get it
     * back without locking.
     */
    public static SettingManager getDefault() {
        if (sDefault == null) {
            synchronized (SettingManager.class) {
                if (sDefault == null) {
                    sDefault = new SettingManager();
                }
            }
        }

        return sDefault;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void load(Context context) {
        // Clears any operator type left from a previous run, so getLoginOperatorType returns -1
        // until it is set again.
        SettingManager.getDefault().setLoginOperatorType(context, -1);
        // Also caches the PIN format as a system property, as a side effect of getProperty.
        ValidationUtils.setPinFormat(SettingManager.getDefault().getProperty(context, PIN_FORMAT, DEFAULT_PIN_FORMAT));
    }

    /**
     * Reset settings
     */
    @Override
    public void restore(Context context) {
        // Only the main file is reset. SAM ID, device ID, first-boot flags and operator type are
        // in other files and survive.
        SharedPreferences sp = SharedPreferencesHelper.getSharedPreferences(context, PREF_FILE);
        Map<String, ?> all = sp.getAll();
        if (all != null && !all.isEmpty()) {
            // Cached system properties are dropped first. Later getProperty calls then fall
            // through to the emptied file and return the caller's default instead of a stale
            // value.
            for (String key : all.keySet()) {
                System.clearProperty(key);
            }
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads straight after restore already see the cleared file.
        sp.edit().clear().apply();
        // ValidationUtils holds its own copy of the PIN format, so it is reset here to match the
        // cleared file.
        ValidationUtils.setPinFormat(DEFAULT_PIN_FORMAT);
    }

    @Override
    public void destroy() {

    }

    /**
     * An empty cached string counts as missing and sends the read back to the file. When the key
     * is absent from the file, defaultValue must not be null, because System.setProperty rejects a
     * null value.
     */
    public String getProperty(Context context, String key, String defaultValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            value = SharedPreferencesHelper.getString(context, PREF_FILE, key, defaultValue);
            System.setProperty(key, value);
        }
        return value;
    }

    /**
     * On a cache hit, any text other than "true" (ignoring case) parses as false. On a miss, the
     * file value or defaultValue is cached as "true" or "false", so the next call skips the file.
     */
    public boolean getProperty(Context context, String key, boolean defaultValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            defaultValue = SharedPreferencesHelper.getBoolean(context, PREF_FILE, key, defaultValue);
            System.setProperty(key, String.valueOf(defaultValue));
        } else {
            defaultValue = Boolean.parseBoolean(value);
        }

        return defaultValue;
    }

    /**
     * Same two-step lookup for longs. Cached text that is not a whole number, such as "5.0" left
     * by the float setter, makes Long.parseLong throw.
     */
    public long getProperty(Context context, String key, long defaultValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            defaultValue = SharedPreferencesHelper.getLong(context, PREF_FILE, key, defaultValue);
            System.setProperty(key, String.valueOf(defaultValue));
        } else {
            defaultValue = Long.parseLong(value);
        }

        return defaultValue;
    }

    /**
     * Floats are cached in Java's default text form, so 5f is cached as "5.0" and parsed back by
     * Float.parseFloat. Cached text "5" also parses, to 5.0.
     */
    public float getProperty(Context context, String key, float defaultValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            defaultValue = SharedPreferencesHelper.getFloat(context, PREF_FILE, key, defaultValue);
            System.setProperty(key, String.valueOf(defaultValue));
        } else {
            defaultValue = Float.parseFloat(value);
        }

        return defaultValue;
    }

    /**
     * For example, a stored 75 is cached as "75" on the first call, and later calls parse that
     * text without touching the file.
     */
    public int getProperty(Context context, String key, int defaultValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            defaultValue = SharedPreferencesHelper.getInt(context, PREF_FILE, key, defaultValue);
            System.setProperty(key, String.valueOf(defaultValue));
        } else {
            defaultValue = Integer.parseInt(value);
        }

        return defaultValue;
    }

    /**
     * Each setter writes the file and then the cache, so the matching getter's next call returns
     * this value without reading the file.
     */
    public void setProperty(Context context, String key, int value) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE, key, value);
        System.setProperty(key, String.valueOf(value));
    }

    public void setProperty(Context context, String key, float value) {
        SharedPreferencesHelper.setFloatValue(context, PREF_FILE, key, value);
        System.setProperty(key, String.valueOf(value));
    }

    public void setProperty(Context context, String key, long value) {
        SharedPreferencesHelper.setLongValue(context, PREF_FILE, key, value);
        System.setProperty(key, String.valueOf(value));
    }

    public void setProperty(Context context, String key, boolean value) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE, key, value);
        System.setProperty(key, String.valueOf(value));
    }

    /**
     * value must not be null, because System.setProperty rejects null.
     */
    public void setProperty(Context context, String key, String value) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, key, value);
        System.setProperty(key, value);
    }

    /**
     * Kept in its own file and also pushed into DeviceInfo, so in-process readers of DeviceInfo
     * see the new ID at once.
     */
    public void setSamId(Context context, String samId) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE_SAM_ID, PREF_KEY_SAM_ID, samId);
        DeviceInfo.setSamId(samId);
    }

    public String getSamId(Context context) {
        // When nothing has been saved, the getter returns DeviceInfo's current SAM ID.
        return SharedPreferencesHelper.getString(context, PREF_FILE_SAM_ID, PREF_KEY_SAM_ID, DeviceInfo.getSamId());
    }

    public void setDeviceId(Context context, String deviceId) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE_DEVICE_ID, PREF_KEY_DEVICE_ID, deviceId);
        // The device ID is mirrored into DeviceInfo as its serial number.
        DeviceInfo.setSerialno(deviceId);
    }

    public String getDeviceId(Context context) {
        // When no device ID has been saved, DeviceInfo's serial number is returned.
        return SharedPreferencesHelper.getString(context, PREF_FILE_DEVICE_ID, PREF_KEY_DEVICE_ID, DeviceInfo.getSerialno());
    }

    public void disableFirstBoot(Context context) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE_FIRST_BOOT, PREF_KEY_FIRST_BOOT, false);
    }

    public boolean isFirstBoot(Context context) {
        // Reports true until disableFirstBoot stores false. The flag lives in the first_boot file,
        // so restore does not set it back to true.
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE_FIRST_BOOT, PREF_KEY_FIRST_BOOT, true);
    }

    public void setHasStaleCacheClearAtFirstRunning(Context context, boolean flag) {
        SharedPreferencesHelper.setBooleanValue(context, PREF_FILE_FIRST_BOOT, PREF_KEY_HAS_STALE_CACHE_CLERA_AT_FIRST_RUNNING, flag);
    }

    public boolean hasStaleCacheClearAtFirstRunning(Context context) {
        // Shares the first_boot file with the first-boot flag and defaults to false until it is
        // set.
        return SharedPreferencesHelper.getBoolean(context, PREF_FILE_FIRST_BOOT, PREF_KEY_HAS_STALE_CACHE_CLERA_AT_FIRST_RUNNING, false);
    }

    /**
     * Parsed in the same way as getAdvertiseTimePeriod: exactly two comma-separated integers,
     * otherwise the default.
     */
    public int[] getLightTimeInterval(Context context) {
        String value = SharedPreferencesHelper.getString(context, PREF_FILE, PREF_KEY_LIGHT_TIME_INTERVAL, null);
        if (!TextUtils.isEmpty(value)) {
            String[] pieces = value.split(",");
            if (pieces != null && pieces.length == 2) {
                return new int[]{Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1])};
            }
        }

        // The default on value is 18*60 = 1080 and the off value is 6*60 = 360, so the on value is
        // larger than the off value.
        return new int[]{18 * 60, 6 * 60};
    }

    public void setLightTimeInterval(Context context, int on, int off) {
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, PREF_KEY_LIGHT_TIME_INTERVAL, on + "," + off);
    }

    /**
     * The full pattern yields 14 digits, the date pattern 8 and the time pattern 6.
     */
    public static final String DEFAULT_EVENT_DATETIME_FORMAT = "yyyyMMddHHmmss";
    public static final String DEFAULT_EVENT_DATE_FORMAT = "yyyyMMdd";
    public static final String DEFAULT_EVENT_TIME_FORMAT = "HHmmss";
    public static final SimpleDateFormat sEventDateTimeFormat = new SimpleDateFormat(DEFAULT_EVENT_DATETIME_FORMAT);
    public static final SimpleDateFormat sEventDateFormat = new SimpleDateFormat(DEFAULT_EVENT_DATE_FORMAT);
    /**
     * This is the same object as sEventDateTimeFormat, not a copy; sWhitelistDateFormat below is a
     * separate instance with the same pattern.
     */
    public static final SimpleDateFormat sCreateTimeFormat = sEventDateTimeFormat;
    public static final SimpleDateFormat sWhitelistDateFormat = new SimpleDateFormat(DEFAULT_EVENT_DATETIME_FORMAT);
    public static final String EVENT_BACKUP_DB_FILE_EXTENSION = "rar";

    /**
     * 本应用媒体文件夹
     */
    public void createMediaFolderIfNotExists() {
        // Creates every directory that deleteMediaFolder removes, plus StorageProfile's temp
        // directory. The paths come from the static fields fixed at class load.
        FileUtils.mkdirs(USER_AVATAR_DIRECTORY);
        FileUtils.mkdirs(BIOMETRIC_IMAGE_DIRECTORY);
        FileUtils.mkdirs(VERIFICATION_PICTURE_DIRECTORY);
        FileUtils.mkdirs(ID_PHOTO_DIRECTORY);
        FileUtils.mkdirs(ID_VERIFY_PICTURE_DIRECTORY);
        FileUtils.mkdirs(EVENT_BACKUP_DIRECTORY);
        FileUtils.mkdirs(ADVERTISE_DIRECTORY);
        FileUtils.mkdirs(StorageProfile.getTempDirectory());

    }

    /**
     * 删除本应用媒体文件夹
     */
    public void deleteMediaFolder() {
        // Deletion runs on a new thread named DeleteMediaFolder, so this method returns at once. A
        // createMediaFolderIfNotExists call made right afterwards may run before or during the
        // deletion.
        ThreadFactory.startNewThread("DeleteMediaFolder", new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDirectory2(USER_AVATAR_DIRECTORY);
                FileUtils.deleteDirectory2(BIOMETRIC_IMAGE_DIRECTORY);
                FileUtils.deleteDirectory2(VERIFICATION_PICTURE_DIRECTORY);
                FileUtils.deleteDirectory2(ID_PHOTO_DIRECTORY);
                FileUtils.deleteDirectory2(ID_VERIFY_PICTURE_DIRECTORY);
                FileUtils.deleteDirectory2(EVENT_BACKUP_DIRECTORY);
                FileUtils.deleteDirectory2(ADVERTISE_DIRECTORY);
                FileUtils.deleteDirectory(StorageProfile.getTempDirectory());
            }
        });
    }

    public String createUserAvatarPath(Context context, String userId, long cardNo) {
        // The name is the user ID and card number joined by the separator, so user "1001" with
        // card 12345 gives "1001_12345". The directory comes from StorageProfile.getDirectory, not
        // from USER_AVATAR_DIRECTORY.
        return FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/user_photo"), userId + MEDIA_FILE_NAME_SEPARATOR + cardNo);
    }

    public String createVerificationPicturePath(Context context, String userId, long timestamp, String threshold) {
        // For example, user "1001", timestamp 123 and threshold "82" give "1001_123_82".
        return FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/verification_picture"), userId + MEDIA_FILE_NAME_SEPARATOR + timestamp + MEDIA_FILE_NAME_SEPARATOR + threshold);
    }

    public String createBiometricImagePath(Context context, String userId, int biotype, int index) {
        // Biometric type and index make names unique per sample, so type 1 with index 3 for user
        // "1001" gives "1001_1_3".
        return FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/biometric_image"), userId + MEDIA_FILE_NAME_SEPARATOR + biotype + MEDIA_FILE_NAME_SEPARATOR + index);
    }

    /**
     * Because the index is always 0, repeated calls for one user produce the same base name,
     * "1001_2_0" for user "1001".
     */
    public String createFacePhotoPath(Context context, String userId) {
        // biometric type 2 is the face
        return createBiometricImagePath(context, userId, 2, 0);
    }

    public String createIDPhotoPath(Context context, String idNo) {
        // The file is named by the ID number alone, with no separator.
        return FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/id_photo"), idNo);
    }

    public String createIDVerifyPicturePath(Context context, String idNo, String timestamp) {
        // The timestamp arrives as a string and is appended after the separator unchanged.
        return FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/id_verify_picture"), idNo + MEDIA_FILE_NAME_SEPARATOR + timestamp);
    }

    public int getLoginOperatorType(Context context) {
        // -1 means that no operator type is set; load writes -1 on each load.
        return SharedPreferencesHelper.getInt(context, PREF_FILE_OPERATOR, LOGIN_OPERATOR_TYPE, -1);
    }

    public void setLoginOperatorType(Context context, int type) {
        SharedPreferencesHelper.setIntValue(context, PREF_FILE_OPERATOR, LOGIN_OPERATOR_TYPE, type);
    }


    public boolean isFullScreenEnabled(Context context) {
        // True unless the FULLSCREEN_ENABLED flag is false and the display mode is something other
        // than "fullscreen". With nothing stored, both defaults give true.
        return getProperty(context, FULLSCREEN_ENABLED, true) || SCREEN_DISPLAY_MODE_FULLSCREEN.equalsIgnoreCase(getProperty(context, SCREEN_DISPLAY_MODE, DEFAULT_SCREEN_DISPLAY_MODE));
    }

    public boolean isHomeScreen(Context context) {
        return getProperty(context, SET_AS_HOME_SCREEN, DEFAULT_SET_AS_HOME_SCREEN);
    }

    public void setAsHomeScreen(Context context) {
        setProperty(context, SET_AS_HOME_SCREEN, true);
    }

    public void resetHomeScreen(Context context) {
        setProperty(context, SET_AS_HOME_SCREEN, false);
    }

    public boolean isIdCardVerificationEnabled(Context context) {
        // Defaults to true when nothing has been stored.
        return getProperty(context, IDCARD_VERIFICATION_ENABLED, true);
    }

    public void enableIdcardVerificationEnabled(Context context, boolean value) {
        setProperty(context, IDCARD_VERIFICATION_ENABLED, value);
    }

    public boolean isFaceIdentificationEnabled(Context context) {
        return getProperty(context, FACE_IDENTIFICATION_ENABLED, true);
    }

    public void enableFaceIdentificationEnabled(Context context, boolean value) {
        setProperty(context, FACE_IDENTIFICATION_ENABLED, value);
    }

    public boolean isFingerprintIdentificationEnabled(Context context) {
        return getProperty(context, FINGERPRINT_IDENTIFICATION_ENABLED, true);
    }

    public void enableFingerprintIdentificationEnabled(Context context, boolean value) {
        setProperty(context, FINGERPRINT_IDENTIFICATION_ENABLED, value);
    }

    /**
     * With nothing stored, the default is false when DeviceType.isId5xx() returns true and true
     * otherwise; a stored value overrides either.
     */
    public boolean isCardVerificationEnabled(Context context) {
        return getProperty(context, CARD_VERIFICATION_ENABLED, !DeviceType.isId5xx());
    }

    public void enableCardVerificationEnabled(Context context, boolean enabled) {
        setProperty(context, CARD_VERIFICATION_ENABLED, enabled);
    }
}
