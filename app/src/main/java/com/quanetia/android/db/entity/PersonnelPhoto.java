/*
 * Defines the ORMLite-mapped row of the personnel_photo table, a link table that ties a personnel
 * row to a user_avatar row and also keeps the person's PIN. Both references cascade on delete, so
 * removing either side removes the link.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地人员照片
 * <p>
 * 此实体依赖table personnel & user_avatar
 * 不可随意调整表间创建顺序
 * <p>
 */
@DatabaseTable(tableName = "personnel_photo")
public class PersonnelPhoto extends BaseEntity {

    public static final String COLUMN_NAME_PIN = "pin";
    public static final String COLUMN_NAME_PERSONNEL_ID = "personnel_id";
    public static final String COLUMN_NAME_USER_AVATAR_ID = "user_avatar_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private long id;

    /**
     * Stored separately from the personnel reference and not derived from it, so callers must pass
     * the same PIN that the linked personnel holds.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PIN)
    private String pin;

    /**
     * foreignAutoCreate is false, so the personnel row must already be saved and hold its id
     * before this row is created. Together with userAvatar it forms a unique combo, so the same
     * person-avatar pair cannot be linked twice.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PERSONNEL_ID, columnDefinition = "LONG references personnel(_id) on delete cascade", foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true, index = true, uniqueCombo = true)
    private Personnel personnel;

    /**
     * The avatar row must also exist first. Besides "on delete cascade", "on update cascade"
     * carries a change to the avatar's _id into this column.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_USER_AVATAR_ID, columnDefinition = "Long references user_avatar(_id) on delete cascade on update cascade", foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true, index = true, uniqueCombo = true)
    private UserAvatar userAvatar;

    public PersonnelPhoto() {

    }

    /**
     * Leaves id at 0 for ORMLite to generate. Both personnel and userAvatar should already be
     * saved, because neither is auto-created.
     */
    public PersonnelPhoto(String pin, Personnel personnel, UserAvatar userAvatar) {
        this.pin = pin;
        this.personnel = personnel;
        this.userAvatar = userAvatar;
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

    public UserAvatar getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(UserAvatar userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String toString() {
        return "PersonnelPhoto{" +
                "id=" + id +
                ", pin='" + pin + '\'' +
                ", personnel=" + personnel +
                ", userAvatar=" + userAvatar +
                '}';
    }
}
