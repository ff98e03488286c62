/*
 * Maps one ID photo per row of id_photo. Each photo is tied to a CitizenIdentityCard through its
 * identity number and holds a data string with a format code, FORMAT_PATH or FORMAT_CONTENT.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "id_photo")
public class IDPhoto extends BaseEntity {

    public IDPhoto() {
    }

    public IDPhoto(CitizenIdentityCard citizenIdentityCard, String data, int format) {
        this.citizenIdentityCard = citizenIdentityCard;
        this.data = data;
        this.format = format;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CitizenIdentityCard getCitizenIdentityCard() {
        return citizenIdentityCard;
    }

    public void setCitizenIdentityCard(CitizenIdentityCard citizenIdentityCard) {
        this.citizenIdentityCard = citizenIdentityCard;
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
        return "IDPhoto{" +
                "id=" + id +
                ", citizenIdentityCard=" + citizenIdentityCard +
                ", data='" + data + '\'' +
                ", format=" + format +
                '}';
    }

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    /**
     * The column holds the card's identity_number as TEXT, and on delete cascade removes the photo
     * row when the card row is deleted. uniqueCombo on this single field makes the identity number
     * unique in the table, so each card can have only one photo. foreignAutoCreate lets ORMLite
     * insert the card first when its id field is unset, and canBeNull=false forbids photos without
     * a card.
     */
    @DatabaseField(columnDefinition = "TEXT references citizen_identity_card(identity_number) on delete cascade",
            columnName = COLUMN_NAME_IDENTITY_NUMBER,
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true,
            index = true,
            uniqueCombo = true,
            canBeNull = false)
    private CitizenIdentityCard citizenIdentityCard;

    /**
     * Indexed, so lookups by stored data value need no full scan.
     */
    @DatabaseField(columnName = COLUMN_NAME_DATA, canBeNull = true, index = true)
    private String data;

    @DatabaseField(columnName = COLUMN_NAME_FORMAT, defaultValue = "0", canBeNull = true)
    private int format;

    public static final String ID_PHOTO_FOLDER = "/id_photo";

    /**
     * Same values as BiometricImage's format codes.
     */
    public static final int FORMAT_PATH = 0;
    public static final int FORMAT_CONTENT = 1;

    public static final String COLUMN_NAME_ID = BaseEntity.COLUMN_NAME_ID;

    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";

    public static final String COLUMN_NAME_DATA = "_data";

    public static final String COLUMN_NAME_FORMAT = "format";
}
