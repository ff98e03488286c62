/*
 * Maps one blacklist row through ORMLite annotations, keyed by a database-generated id, with
 * indexes on identity_number and name for lookups.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 黑名单
 * <p>
 * A person refused by identity number.
 */
@DatabaseTable(tableName = "blacklist")
public class Blacklist extends BaseEntity {
    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_NATIONALITY = "nationality";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private long id;
    /**
     * Declared NOT NULL, so the database rejects a row whose identity number was never set; it is
     * not declared unique, so two rows may carry the same number.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_IDENTITY_NUMBER, index = true)
    private String identityNumber;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NAME, index = true)
    private String name;
    /**
     * The column default is 0 and a Java int also starts at 0, so an unset gender is stored as 0.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_GENDER, defaultValue = "0")
    private int gender;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NATIONALITY)
    private String nationality;

    public Blacklist() {
    }

    public long getId() {
        return id;
    }

    /**
     * Unlike AdminFingerprint, the id can be set from outside as well as by ORMLite.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    @Override
    public String toString() {
        // Prints every stored field, the identity number included.
        return "Blacklist{" +
                "id=" + id +
                ", identityNumber='" + identityNumber + '\'' +
                ", name='" + name + '\'' +
                ", gender=" + gender +
                ", nationality='" + nationality + '\'' +
                '}';
    }
}
