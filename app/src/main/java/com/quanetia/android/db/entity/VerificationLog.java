/*
 * Maps one row of the verification_log table through ORMLite annotations, with each @DatabaseField
 * becoming a column named by the COLUMN_NAME_ constants, so queries elsewhere can use the same
 * strings. Each row must point at a UserProfile through a foreign key declared with on delete
 * cascade, so deleting that profile row in the database also deletes its log rows. The record
 * holds a pin, a verify type, a status, a date string, an annotation, a device id and three free
 * extra columns.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "verification_log")
public class VerificationLog extends BaseEntity {
    public static final String COLUMN_NAME_PIN = "pin";
    public static final String COLUMN_NAME_USER_PROFILE_ID = "user_profile_id";
    public static final String COLUMN_NAME_VERIFY_TYPE = "verify_type";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_ANNOTATION = "annotation";
    public static final String COLUMN_NAME_DEVICE_ID = "device_id";
    public static final String COLUMN_NAME_EXTRA1 = "extra1";
    public static final String COLUMN_NAME_EXTRA2 = "extra2";

    public static final String COLUMN_NAME_EXTRA3 = "extra3";
    /**
     * Values for the status column; nothing in this class checks that status holds one of them.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    /**
     * The database assigns this on insert, so a new object keeps 0 here until ORMLite has created
     * its row and written the generated key back.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    /**
     * The column is NOT NULL, so inserting a log with a null pin fails in the database.
     */
    @DatabaseField(columnName = COLUMN_NAME_PIN, index = true, canBeNull = false)
    private String pin;

    /**
     * foreignAutoRefresh makes ORMLite load the full UserProfile whenever a log is read, not just
     * an object holding its id; with foreignAutoCreate false the profile must already be stored,
     * since saving a log never creates it.
     */
    @DatabaseField(columnName = COLUMN_NAME_USER_PROFILE_ID, foreignAutoRefresh = true, columnDefinition = "Long references user_profile(_id) on delete cascade", foreign = true, foreignAutoCreate = false, index = true, canBeNull = false)
    private UserProfile userProfile;

    /**
     * Although the column allows null, the field is a primitive int, so this class always has a
     * number to write.
     */
    @DatabaseField(columnName = COLUMN_NAME_VERIFY_TYPE, index = true, canBeNull = true)
    private int verifyType;

    @DatabaseField(columnName = COLUMN_NAME_STATUS, index = true, canBeNull = true)
    private int status;

    /**
     * The date is stored as text in whatever form the caller supplies, so the index orders it
     * character by character, not by time.
     */
    @DatabaseField(columnName = COLUMN_NAME_DATE, index = true, canBeNull = true)
    private String date;

    @DatabaseField(columnName = COLUMN_NAME_ANNOTATION, canBeNull = true)
    private String annotation;

    @DatabaseField(columnName = COLUMN_NAME_DEVICE_ID, canBeNull = true)
    private String deviceId;

    @DatabaseField(columnName = COLUMN_NAME_EXTRA1, canBeNull = true)
    private String extra1;

    @DatabaseField(columnName = COLUMN_NAME_EXTRA2, canBeNull = true)
    private String extra2;

    @DatabaseField(columnName = COLUMN_NAME_EXTRA3,canBeNull = true)
    private String extra3;

    /**
     * ORMLite needs this empty constructor to build an object before filling its fields from a
     * row.
     */
    public VerificationLog() {

    }

    /**
     * Leaves id at 0 for the database to assign and extra1 to extra3 null; set those through their
     * setters before saving if they are needed.
     */
    public VerificationLog(String pin, UserProfile userProfile, int verifyType, int status, String date, String annotation, String deviceId) {
        this.pin = pin;
        this.userProfile = userProfile;
        this.verifyType = verifyType;
        this.status = status;
        this.date = date;
        this.annotation = annotation;
        this.deviceId = deviceId;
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

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() { return extra3; }

    public void setExtra3(String extra3) { this.extra3 = extra3; }

    /**
     * Prints every field on one line; userProfile appears through its own toString, so its text is
     * nested inside this one.
     */
    @Override
    public String toString() {
        return "VerificationLog{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", userProfile=" + userProfile +
                ", verifyType=" + verifyType +
                ", status=" + status +
                ", date='" + date + '\'' +
                ", annotation='" + annotation + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", extra1='" + extra1 + '\'' +
                ", extra2='" + extra2 + '\'' +
                ", extra3='" + extra3 + '\'' +
                '}';
    }
}
