/*
 * Defines the ORMLite-mapped row of the option table, a key/value settings store. Each value is
 * held as a string, and a type code says whether that string is text, an integer, a float or a
 * boolean. createDefaults builds the initial list of settings from the capacity and key constants
 * declared here, and for every entry it sets value and defaultValue to the same string. Any
 * parsing of a value according to its type happens in code outside this class.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置项
 * <p>
 */
@DatabaseTable(tableName = "option")
public class Option {
    //默认容量
    public static final int DEFAULT_MAXIMUM_USER_PHOTO_NUMBER = 10000;
    public static final int DEFAULT_MAXIMUM_FINGER_NUMBER = 30000;
    public static final int DEFAULT_MAXIMUM_VISIBLE_LIGHT_FACE_NUMBER = 10000;
    public static final int DEFAULT_MAXIMUM_PERSON_NUMBER = 10000;
    public static final int DEFAULT_MAXIMUM_WHITELIST_NUMBER = 10000;
    public static final int DEFAULT_MAXIMUM_BLACKLIST_NUMBER = 5000;
    public static final int DEFAULT_MAXIMUM_CARD_NUMBER = 10000;
    /**
     * These capacities are used as the initial values in createDefaults. For example,
     * KEY_MAX_EVENT_LOG_NUMBER starts at 200000.
     */
    public static final int DEFAULT_EVENT_LOG_CAPACITY = 200000;
    //设备特定key
    public static final String KEY_MAX_PERSON_NUMBER = "~MaxUserCount";
    public static final String KEY_MAX_EVENT_LOG_NUMBER = "~MaxAttLogCount";
    public static final String KEY_FINGERPRINT_FUNC_SUPPORTED = "FingerFunOn";
    public static final String KEY_FINGERPRINT_ALGORITHM_VERSION = "FPVersion";
    public static final String KEY_MAX_FINGERPRINT_NUMBER = "~MaxFingerCount";
    public static final String KEY_FACE_FUNC_SUPPORTED = "FaceFunOn";
    public static final String KEY_FACE_ALGORITHM_VERSION = "FaceVersion";
    public static final String KEY_MAX_FACE_NUMBER = "~MaxFaceCount";
    public static final String KEY_PHOTO_FUNC_SUPPORTED = "PhotoFunOn";
    public static final String KEY_MAX_PHOTO_NUMBER = "~MaxUserPhotoCount";
    public static final String KEY_UPLOAD_EVENT_PICTURE_ENABLED = "~IsUploadCheckPic";
    public static final String KEY_FACE_TEMPLATE_SUPPORTED = "FaceTemplateSupported";
    public static final String KEY_FACE_PHOTO_SUPPORTED = "FacePhotoSupported";
    public static final String KEY_REMOTE_SERVER_ADDR = "IPAddress";
    public static final String KEY_REMOTE_SERVER_PORT = "Port";
    public static final String KEY_DEVICE_ID = "DeviceId";
    /*
     * value type definition
     * 0: string
     * 1: integer
     * 2: float
     * 3: boolean
     * */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_BOOLEAN = 3;

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_VALUE = "value";
    public static final String COLUMN_NAME_DEFAULT = "default_value";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_DESCRIPTION = "description";

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;
    /**
     * The key column is required, but it is not declared unique, so lookups by key depend on
     * callers not inserting the same key twice.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_KEY)
    private String key;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_VALUE)
    private String value;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DEFAULT)
    private String defaultValue;
    /**
     * TYPE_STRING + "" is a compile-time constant equal to "0", which an annotation attribute
     * requires. Both this column default and the Java default of 0 mean a string-typed option.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_TYPE, defaultValue = TYPE_STRING + "")
    private int type;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DESCRIPTION)
    private String description;

    public Option() {
    }

    public Option(long id) {
        this.id = id;
    }

    public Option(long id, String key, String value, String defaultValue, int type, String description) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.defaultValue = defaultValue;
        this.type = type;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns a new list of 16 options with ids 1 to 16 in list order. Each entry has value equal
     * to defaultValue and a null description. Every call builds fresh instances, so callers may
     * change them freely.
     */
    public static List<Option> createDefaults() {
        List<Option> defaultOptions = new ArrayList<>();
        defaultOptions.add(new Option(1, KEY_MAX_PERSON_NUMBER, String.valueOf(DEFAULT_MAXIMUM_PERSON_NUMBER), String.valueOf(DEFAULT_MAXIMUM_PERSON_NUMBER), TYPE_INTEGER, null));
        defaultOptions.add(new Option(2, KEY_MAX_EVENT_LOG_NUMBER, String.valueOf(DEFAULT_EVENT_LOG_CAPACITY), String.valueOf(DEFAULT_EVENT_LOG_CAPACITY), TYPE_INTEGER, null));
        // Boolean settings are stored as the text "true" or "false", and the entry is marked
        // TYPE_BOOLEAN.
        defaultOptions.add(new Option(3, KEY_FINGERPRINT_FUNC_SUPPORTED, "true", "true", TYPE_BOOLEAN, null));
        defaultOptions.add(new Option(4, KEY_FINGERPRINT_ALGORITHM_VERSION, "", "", TYPE_STRING, null));
        defaultOptions.add(new Option(5, KEY_MAX_FINGERPRINT_NUMBER, String.valueOf(DEFAULT_MAXIMUM_FINGER_NUMBER), String.valueOf(DEFAULT_MAXIMUM_FINGER_NUMBER), TYPE_INTEGER, null));
        defaultOptions.add(new Option(6, KEY_FACE_FUNC_SUPPORTED, "true", "true", TYPE_BOOLEAN, null));
        defaultOptions.add(new Option(7, KEY_FACE_ALGORITHM_VERSION, "", "", TYPE_STRING, null));
        defaultOptions.add(new Option(8, KEY_MAX_FACE_NUMBER, String.valueOf(DEFAULT_MAXIMUM_VISIBLE_LIGHT_FACE_NUMBER), String.valueOf(DEFAULT_MAXIMUM_VISIBLE_LIGHT_FACE_NUMBER), TYPE_INTEGER, null));
        defaultOptions.add(new Option(9, KEY_PHOTO_FUNC_SUPPORTED, "true", "true", TYPE_BOOLEAN, null));
        defaultOptions.add(new Option(10, KEY_MAX_PHOTO_NUMBER, String.valueOf(DEFAULT_MAXIMUM_USER_PHOTO_NUMBER), String.valueOf(DEFAULT_MAXIMUM_USER_PHOTO_NUMBER), TYPE_INTEGER, null));
        defaultOptions.add(new Option(11, KEY_UPLOAD_EVENT_PICTURE_ENABLED, "true", "true", TYPE_BOOLEAN, null));
        defaultOptions.add(new Option(12, KEY_FACE_TEMPLATE_SUPPORTED, "false", "false", TYPE_BOOLEAN, null));
        defaultOptions.add(new Option(13, KEY_FACE_PHOTO_SUPPORTED, "true", "true", TYPE_BOOLEAN, null));

        // The server address, port and device id entries come last, after the capability and
        // capacity settings. The port entry is marked TYPE_INTEGER.
        defaultOptions.add(new Option(14, KEY_REMOTE_SERVER_ADDR, "", "", TYPE_STRING, null));
        defaultOptions.add(new Option(15, KEY_REMOTE_SERVER_PORT, "", "", TYPE_INTEGER, null));
        defaultOptions.add(new Option(16, KEY_DEVICE_ID, "", "", TYPE_STRING, null));
        return defaultOptions;
    }

    @Override
    public String toString() {
        return "Options{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                '}';
    }
}
