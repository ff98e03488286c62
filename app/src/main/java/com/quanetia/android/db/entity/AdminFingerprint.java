/*
 * Maps one admin_fingerprint row to a Java object through ORMLite annotations: a
 * database-generated id, an optional name and the template bytes.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 管理员指纹
 * <p>
 * A fingerprint template enrolled for the administrator, with a display name.
 */
@DatabaseTable(tableName = "admin_fingerprint")
public class AdminFingerprint extends BaseEntity {
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DATA = "_data";

    /**
     * Generated by the database on insert; with no setter, the value comes only from ORMLite after
     * a create or a read.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private long id;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NAME)
    private String name;
    /**
     * BYTE_ARRAY stores the bytes as a blob; getData and setData pass the array itself, not a
     * copy.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DATA, dataType = DataType.BYTE_ARRAY)
    private byte[] data;

    public AdminFingerprint() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The template bytes are left out, so only id and name are printed.
        return "AdminFingerprint{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
