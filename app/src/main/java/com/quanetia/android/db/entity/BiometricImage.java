/*
 * Maps one biometric image per row of biometric_image. Each row is keyed by a non-null, indexed
 * pin and can link to a Personnel row and to a BiometricTemplate row. The format field takes one
 * of the codes FORMAT_PATH or FORMAT_CONTENT for how the data string is to be read. Both foreign
 * links are reloaded automatically on read but never inserted automatically, so ORMLite stores
 * only the linked object's id, and that id must already be set.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "biometric_image")
public class BiometricImage extends BaseEntity {

    public BiometricImage() {
    }

    /**
     * Leaves id at 0 until the database generates it on insert, and leaves the inherited
     * BaseEntity fields at their defaults.
     */
    public BiometricImage(String pin, Personnel personnel, int type, int index, String data,
                          int format, BiometricTemplate biometricTemplate, boolean extracted) {

        this.pin = pin;
        this.personnel = personnel;
        this.type = type;
        this.index = index;
        this.data = data;
        this.format = format;
        this.biometricTemplate = biometricTemplate;
        this.extracted = extracted;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public BiometricTemplate getBiometricTemplate() {
        return biometricTemplate;
    }

    public void setBiometricTemplate(BiometricTemplate biometricTemplate) {
        this.biometricTemplate = biometricTemplate;
    }

    public boolean isExtracted() {
        return extracted;
    }

    public void setExtracted(boolean extracted) {
        this.extracted = extracted;
    }

    @Override
    public String toString() {
        return "BiometricImage{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", personnel=" + personnel +
                ", type=" + type +
                ", index=" + index +
                ", data='" + data + '\'' +
                ", format=" + format +
                ", biometricTemplate=" + biometricTemplate +
                ", extracted=" + extracted +
                '}';
    }

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PIN, index = true)
    private String pin;

    /**
     * columnDefinition replaces ORMLite's own column type in CREATE TABLE, which is how the on
     * delete cascade clause reaches the schema; SQLite applies it only while foreign key
     * enforcement is on for the connection. foreignAutoRefresh makes ORMLite load the Personnel
     * each time this row is read, at the cost of an extra query.
     */
    @DatabaseField(columnDefinition = "Long references personnel(_id) on delete cascade",
            columnName = COLUMN_NAME_PERSONNEL_ID,
            foreign = true,
            foreignAutoCreate = false,
            foreignAutoRefresh = true,
            index = false,
            canBeNull = true)
    private Personnel personnel;

    @DatabaseField(columnName = COLUMN_NAME_TYPE, defaultValue = "0", canBeNull = true)
    private int type;

    @DatabaseField(columnName = COLUMN_NAME_INDEX, canBeNull = true)
    private int index;

    @DatabaseField(columnName = COLUMN_NAME_DATA, canBeNull = true)
    private String data;

    @DatabaseField(columnName = COLUMN_NAME_FORMAT, defaultValue = "0", canBeNull = true)
    private int format;

    /**
     * Same cascade setup as personnel, pointed at biometric_template. Deleting a template
     * therefore also removes the images that reference it, when enforcement is on.
     */
    @DatabaseField(columnDefinition = "Long references biometric_template(_id) on delete cascade",
            columnName = COLUMN_NAME_TEMPLATE_ID,
            foreign = true,
            foreignAutoCreate = false,
            foreignAutoRefresh = true,
            canBeNull = true)
    private BiometricTemplate biometricTemplate;

    /**
     * The column default is true, while an object built with the no-arg constructor holds false
     * until it is set.
     */
    @DatabaseField(columnName = COLUMN_NAME_EXTRACTED, dataType = DataType.BOOLEAN, defaultValue = "true")
    protected boolean extracted;

    public static final int FORMAT_PATH = 0;
    public static final int FORMAT_CONTENT = 1;

    /**
     * Starts with a slash, so it reads as a suffix to a base directory.
     */
    public static final String BIOMETRIC_IMAGE_FOLDER = "/biometric_image";

    public static final String COLUMN_NAME_ID = BaseEntity.COLUMN_NAME_ID;

    public static final String COLUMN_NAME_PERSONNEL_ID = "personnel_id";

    public static final String COLUMN_NAME_TEMPLATE_ID = "template_id";

    public static final String COLUMN_NAME_PIN = "pin";

    public static final String COLUMN_NAME_TYPE = "type";

    public static final String COLUMN_NAME_INDEX = "index";

    public static final String COLUMN_NAME_DATA = "_data";

    public static final String COLUMN_NAME_FORMAT = "format";

    public static final String COLUMN_NAME_EXTRACTED = "extracted";
}
