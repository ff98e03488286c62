/*
 * Defines the ORMLite-mapped row of the personnel table, which links a unique PIN to exactly one
 * user_profile row. clone copies the profile as well, so changes to the copy's profile do not
 * reach the original object.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地人员资料
 * <p>
 * 此实体依赖table user_profile
 * 不可随意调整表间创建顺序
 * <p>
 */
@DatabaseTable(tableName = "personnel")
public class Personnel extends BaseEntity implements Cloneable {
    public static final String COLUMN_NAME_PIN = "pin";
    public static final String COLUMN_NAME_USER_PROFILE_ID = "user_profile_id";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    /**
     * Indexed and unique, so inserting a second row with an existing PIN fails at the database.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PIN, index = true, unique = true)
    private String pin;
    /**
     * This is the only uniqueCombo field, so the constraint covers user_profile_id alone, which
     * allows at most one personnel row per profile. Deleting the profile deletes this row through
     * the cascade. A profile whose id is unset is created first, because foreignAutoCreate is set.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "LONG references user_profile(_id) on delete cascade", columnName = COLUMN_NAME_USER_PROFILE_ID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, index = true, uniqueCombo = true)
    private UserProfile userProfile;

    public Personnel() {
    }

    public Personnel(String pin) {
        this.pin = pin;
    }

    public Personnel(String pin, UserProfile userProfile) {
        this.pin = pin;
        this.userProfile = userProfile;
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

    @Override
    public Object clone() {
        // The copy keeps the same id and PIN. userProfile must be non-null here, or the call below
        // throws NullPointerException.
        Personnel cloned = (Personnel) super.clone();
        cloned.setUserProfile((UserProfile) userProfile.clone());

        return cloned;
    }

    @Override
    public String toString() {
        return "Personnel{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", userProfile=" + userProfile +
                '}';
    }
}
