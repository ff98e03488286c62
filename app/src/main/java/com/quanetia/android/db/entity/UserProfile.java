/*
 * Maps one person's basic data to user_profile through ORMLite, with a database-generated id and
 * indexes on pin, first_name, identity_number and phone. Name access goes through firstName alone;
 * lastName and alias can be written but have no getter, so toString is the only code here that
 * reads them back.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 人员基本资料
 * <p>
 * personnel, user_avatar, verification_log and verification_picture reference this table by _id,
 * so it is created before them.
 * <p>
 * The name is kept in first_name; getName and setName read and write that column.
 */
@DatabaseTable(tableName = "user_profile")
public class UserProfile extends BaseEntity implements Cloneable {
    public static final String COLUMN_NAME_PIN = "pin";
    public static final String COLUMN_NAME_FIRST_NAME = "first_name";
    public static final String COLUMN_NAME_LAST_NAME = "last_name";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";
    public static final String COLUMN_NAME_NATIONALITY = "nationality";
    public static final String COLUMN_NAME_BIRTH_DATE = "birth_date";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_ALIAS = "alias";
    public static final String COLUMN_NAME_CARD_NO = "card_no";

    /**
     * UserProfileDao.queryNonPersonnelUserProfile compares this _id against
     * personnel.user_profile_id to find profiles that no personnel row points to.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private long id;
    /**
     * Nullable and not declared unique, so a profile may lack a pin and several profiles may share
     * one.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_PIN, index = true)
    private String pin;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_FIRST_NAME, index = true)
    private String firstName;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_LAST_NAME)
    private String lastName;
    /**
     * 1 male, 2 female, 0 unknown (see EntityUtils.parseGender).
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_GENDER, defaultValue = "0")
    private int gender;
    /**
     * Indexed but nullable and not unique, so a lookup by identity number can return several
     * profiles or none.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_IDENTITY_NUMBER, index = true)
    private String identityNumber;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NATIONALITY)
    private String nationality;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_BIRTH_DATE)
    private String birthDate;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ADDRESS)
    private String address;
    /**
     * Indexed, nullable and not unique; kept as text, so leading zeros and symbols in a number are
     * stored as given.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_PHONE, index = true)
    private String phone;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ALIAS)
    private String alias;
    /**
     * Stored as plain text with no index, unlike pin and phone.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CARD_NO)
    private String cardNo;

    public UserProfile() {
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

    /**
     * setName and setFirstName write the same field, so the later call wins: setFirstName("Li")
     * then setName("Wang") makes getName return "Wang". lastName never takes part in the result.
     */
    public String getName() {
        return firstName;
    }

    public void setName(String name) {
        this.firstName = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Stored in last_name, but nothing in this class reads it back except toString.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The only reader of alias in this class is toString.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public String toString() {
        // Prints firstName under that name, not as name, together with every other field.
        return "UserProfile{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", identityNumber='" + identityNumber + '\'' +
                ", nationality='" + nationality + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", alias='" + alias + '\'' +
                ", cardNo='" + cardNo + '\'' +
                '}';
    }
}
