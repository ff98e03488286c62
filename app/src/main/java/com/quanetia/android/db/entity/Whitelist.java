/*
 * Maps one row of the whitelist table to a Java object through ORMLite annotations. Each annotated
 * field becomes a column, named by the constants above it. The getters and setters read and write
 * the mapped fields with no checks, and toString prints every field.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 白名单
 * <p>
 * A person let through by identity number between start_date and end_date, at most usage_count
 * times; -1 means no limit and 0 means used up.
 */
@DatabaseTable(tableName = "whitelist")
public class Whitelist extends BaseEntity {
    /**
     * Each constant is the columnName of one field below, so queries built with these names hit
     * the same columns.
     */
    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_NATIONALITY = "nationality";
    public static final String COLUMN_NAME_START_DATE = "start_date";
    public static final String COLUMN_NAME_END_DATE = "end_date";
    public static final String COLUMN_NAME_USAGE_COUNT = "usage_count";

    /**
     * COLUMN_NAME_ID is inherited from BaseEntity. With generatedId the database assigns the id on
     * insert, so a new object's id stays 0 until it is created.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private long id;
    /**
     * This is the only required column, and it is indexed for lookup. It is not declared unique,
     * so the same identity number can appear in several rows.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_IDENTITY_NUMBER, index = true)
    private String identityNumber;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NAME, index = true)
    private String name;
    /**
     * defaultValue is the default of the generated column, and the Java field also starts at 0.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_GENDER, defaultValue = "0")
    private int gender;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NATIONALITY)
    private String nationality;
    /**
     * Both dates are stored as plain strings, and no format is enforced here.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_START_DATE)
    private String startDate;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_END_DATE)
    private String endDate;
    /**
     * Matches the column default of version 5, so entries saved without a count are unlimited.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_USAGE_COUNT, defaultValue = "-1")
    private int usageCount = -1;

    /**
     * ORMLite builds each row read from the table through this no-argument constructor before
     * filling the fields.
     */
    public Whitelist() {
    }

    public long getId() {
        return id;
    }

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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getUsageCount() {
        return usageCount;
    }

    /**
     * No range check is done, so any value is stored as given, including values below -1.
     */
    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    @Override
    public String toString() {
        // Null strings print as the text null inside the quotes.
        return "Whitelist{" +
                "id=" + id +
                ", identityNumber='" + identityNumber + '\'' +
                ", name='" + name + '\'' +
                ", gender=" + gender +
                ", nationality='" + nationality + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", usageCount=" + usageCount +
                '}';
    }
}
