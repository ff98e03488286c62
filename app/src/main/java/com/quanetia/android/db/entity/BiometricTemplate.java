/*
 * Maps one biometric template per row of biometric_template: a pin, an optional Personnel link, an
 * index, a version string, a type code, the template bytes stored as a blob, a salt, a validity
 * flag and a format. Type and valid are indexed, so queries that filter by kind or by validity
 * avoid full scans. The nested Counter class is a plain holder for per-pin counts of faces and
 * fingerprints.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

@DatabaseTable(tableName = "biometric_template")
public class BiometricTemplate extends BaseEntity {

    public BiometricTemplate() {
    }

    /**
     * Stores the given array itself, not a copy; id stays 0 until insert.
     */
    public BiometricTemplate(String pin, Personnel personnel, int index, String version, int type,
                             byte[] data, String salt, int valid, int format) {
        this.pin = pin;
        this.personnel = personnel;
        this.index = index;
        this.version = version;
        this.type = type;
        this.data = data;
        this.salt = salt;
        this.valid = valid;
        this.format = format;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Personnel getPersonnel() {
        return personnel;
    }

    public void setPersonnel(Personnel personnel) {
        this.personnel = personnel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored array, so a caller that changes its bytes changes this entity too. The
     * same array is also shared with any clone made through BaseEntity.clone.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return "BiometricTemplate{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", personnel=" + personnel +
                ", index=" + index +
                ", version='" + version + '\'' +
                ", type=" + type +
                ", data=" + Arrays.toString(data) +
                ", salt='" + salt + '\'' +
                ", valid=" + valid +
                ", format=" + format +
                '}';
    }

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PIN, index = true)
    private String pin;

    /**
     * Same setup as in BiometricImage: cascade deletion from personnel through columnDefinition,
     * the linked Personnel reloaded on every read, and never inserted automatically.
     */
    @DatabaseField(columnDefinition = "Long references personnel(_id) on delete cascade",
            columnName = COLUMN_NAME_PERSONNEL_ID,
            foreign = true,
            foreignAutoCreate = false,
            foreignAutoRefresh = true,
            index = false,
            canBeNull = true)
    private Personnel personnel;

    @DatabaseField(columnName = COLUMN_NAME_INDEX, defaultValue = "0", canBeNull = true)
    private int index;

    @DatabaseField(columnName = COLUMN_NAME_VERSION, canBeNull = true)
    private String version;

    /**
     * Defaults to 0, which is TYPE_UNKNOWN; indexed for lookups by kind.
     */
    @DatabaseField(columnName = COLUMN_NAME_TYPE, defaultValue = "0", canBeNull = true, index = true)
    private int type;

    @DatabaseField(columnName = COLUMN_NAME_DATA, dataType = DataType.BYTE_ARRAY, canBeNull = true)
    private byte[] data;

    @DatabaseField(columnName = COLUMN_NAME_SALT, canBeNull = true)
    private String salt;

    /**
     * Defaults to 1, which equals VALID, so rows inserted without this column count as valid.
     */
    @DatabaseField(columnName = COLUMN_NAME_VALID, defaultValue = "1", canBeNull = true, index = true)
    private int valid;

    /**
     * No column default, unlike type and valid.
     */
    @DatabaseField(columnName = COLUMN_NAME_FORMAT, canBeNull = true)
    private int format;

    /**
     * Public mutable fields with no constructor; counts start at 0 and pin at null.
     */
    public static class Counter {
        public String pin;
        public int faceCount;
        public int fingerprintCount;
    }

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FINGERPRINT = 1;
    public static final int TYPE_FACE = 2;

    public static final int VALID = 1;
    public static final int INVALID = 0;

    public static final String COLUMN_NAME_ID = BaseEntity.COLUMN_NAME_ID;

    public static final String COLUMN_NAME_PERSONNEL_ID = "personnel_id";

    public static final String COLUMN_NAME_PIN = "pin";

    public static final String COLUMN_NAME_INDEX = "index";

    public static final String COLUMN_NAME_VERSION = "version";

    public static final String COLUMN_NAME_TYPE = "type";

    public static final String COLUMN_NAME_DATA = "_data";

    public static final String COLUMN_NAME_FORMAT = "format";

    public static final String COLUMN_NAME_SALT = "salt";

    public static final String COLUMN_NAME_VALID = "valid";
}
