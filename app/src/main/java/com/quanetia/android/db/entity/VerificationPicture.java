/*
 * Maps one row of the verification_picture table: a string in data, read by the rule that format
 * names, tied to a required VerificationLog row and an optional UserProfile row. Both links are
 * foreign keys with on delete cascade, so deleting the log or the profile row deletes the picture
 * row too. Only the row goes; whatever data refers to is not touched by the database.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "verification_picture")
public class VerificationPicture extends BaseEntity {
	public static final String VERIFICATION_PICTURE_FOLDER = "/verification_picture";
	/**
	 * Codes for the format column; FORMAT_PATH is also the column default.
	 */
	public static final int FORMAT_PATH = 0;
	public static final int FORMAT_CONTENT = 1;

	public static final String COLUMN_NAME_PIN = "pin";
	public static final String COLUMN_NAME_USER_PROFILE_ID = "user_profile_id";
	public static final String COLUMN_NAME_DATE = "date";
	public static final String COLUMN_NAME_VERIFICATION_LOG_ID = "verification_log_id";
	public static final String COLUMN_NAME_DATA = "_data";
	public static final String COLUMN_NAME_FORMAT = "format";

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;

	@DatabaseField(columnName = COLUMN_NAME_PIN, canBeNull = false)
	private String pin;

	/**
	 * Unlike the log's link, this one may be null and has foreignAutoCreate set, so ORMLite
	 * inserts an unsaved UserProfile before inserting the picture.
	 */
	@DatabaseField(columnName = COLUMN_NAME_USER_PROFILE_ID, foreignAutoRefresh = true, columnDefinition = "LONG references user_profile(_id) on delete cascade", foreign = true, foreignAutoCreate = true, index = true, canBeNull = true)
	private UserProfile userProfile;

	@DatabaseField(columnName = COLUMN_NAME_DATE, canBeNull = false)
	private String date;

	/**
	 * Required link; foreignAutoCreate inserts an unsaved VerificationLog first, and the cascade
	 * removes this picture when that log row is deleted.
	 */
	@DatabaseField(columnName = COLUMN_NAME_VERIFICATION_LOG_ID, foreignAutoRefresh = true, columnDefinition = "Long references verification_log(_id) on delete cascade", foreign = true, foreignAutoCreate = true, canBeNull = false)
	private VerificationLog verificationLog;

	@DatabaseField(columnName = COLUMN_NAME_DATA, canBeNull = true)
	private String data;

	/**
	 * Annotation values must be constants; "" + FORMAT_PATH is a compile-time constant string,
	 * here "0", so the default follows the constant if it changes.
	 */
	@DatabaseField(columnName = COLUMN_NAME_FORMAT, canBeNull = true, defaultValue = "" + FORMAT_PATH)
	private int format;
	
	public VerificationPicture() {

	}

	/**
	 * Sets every column but id, which the database assigns on insert.
	 */
	public VerificationPicture(String pin, UserProfile userProfile, String date, VerificationLog verificationLog, String data, int format) {
		this.pin = pin;
		this.userProfile = userProfile;
		this.date = date;
		this.verificationLog = verificationLog;
		this.data = data;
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

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public VerificationLog getVerificationLog() {
		return verificationLog;
	}

	public void setVerificationLog(VerificationLog verificationLog) {
		this.verificationLog = verificationLog;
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

	@Override
	public String toString() {
		return "VerificationPicture{" +
				"id=" + id +
				", pin='" + pin + '\'' +
				", userProfile=" + userProfile +
				", date='" + date + '\'' +
				", verificationLog=" + verificationLog +
				", data='" + data + '\'' +
				", format=" + format +
				'}';
	}
}
