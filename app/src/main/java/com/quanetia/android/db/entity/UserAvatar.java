/*
 * Maps one avatar row linked to a user profile. data holds the avatar as text, and format says how
 * to read it: FORMAT_PATH (0, also the column default) or FORMAT_CONTENT (1). The profile link is
 * a foreign key column whose SQL definition references user_profile(_id) with on delete cascade.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity mapped to table "user_avatar".
 */
@DatabaseTable(tableName = "user_avatar")
public class UserAvatar extends BaseEntity {

    public static final String COLUMN_NAME_USER_PROFILE_ID = "user_profile_id";
    public static final String COLUMN_NAME_DATA = "_data";
    public static final String COLUMN_NAME_FORMAT = "format";

    public static final String USER_AVATAR_FOLDER = "/user_photo";

    public static final int FORMAT_PATH = 0;
    public static final int FORMAT_CONTENT = 1;

    /**
     * Generated on insert.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private long id;

    /**
     * Not null, so an avatar cannot be saved without a profile. foreignAutoRefresh loads the full
     * UserProfile whenever an avatar is queried. foreignAutoCreate inserts the profile first if it
     * has no id when the avatar is created.
     */
    @DatabaseField(uniqueCombo = true, index = true, foreign = true, canBeNull = false, columnName = COLUMN_NAME_USER_PROFILE_ID, columnDefinition = "LONG references user_profile(_id) on delete cascade", foreignAutoRefresh = true, foreignAutoCreate = true)
    private UserProfile userProfile;

    /**
     * Nullable and indexed, for lookups by the stored value.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DATA, index = true)
    private String data;

    /**
     * Defaults to 0, which is FORMAT_PATH.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_FORMAT, defaultValue = "0")
    private int format;

    public UserAvatar() {
        // Do nothing.
    }

    /**
     * Stores format as given, without checking it against FORMAT_PATH or FORMAT_CONTENT.
     */
    public UserAvatar(UserProfile userProfile, String data, int format) {
        this.userProfile = userProfile;
        this.data = data;
        this.format = format;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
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
        // Prints userProfile through its own toString.
        return "UserAvatar{" +
                "id=" + id +
                ", userProfile=" + userProfile +
                ", data='" + data + '\'' +
                ", format=" + format +
                '}';
    }
}
