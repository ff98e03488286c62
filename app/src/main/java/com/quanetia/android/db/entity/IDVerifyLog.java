/*
 * Defines the ORMLite-mapped row of the id_verify_log table, where each row records one identity
 * verification attempt. A row links to a citizen_identity_card row through the card's identity
 * number, and optionally to an id_photo row. Integer codes record the outcome, the verification
 * method and how the scene picture is stored. Callers build an instance with the full constructor
 * or the setters and hand it to an ORMLite DAO, which fills in the generated id on insert.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 身份证明验证日志
 * <p>
 * 此实体依赖table citizen_identity_card & id_photo
 * 不可随意调整表间创建顺序
 * <p>
 * 不可单方面修改VerifyType
 */
@DatabaseTable(tableName = "id_verify_log")
public class IDVerifyLog extends BaseEntity {


    /**
     * The annotations below use these constants as their column names, so editing a value here
     * changes the schema they generate; query code that uses the same constants follows along.
     */
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_VISITEE_PIN = "visitee_pin";
    public static final String COLUMN_NAME_VERIFY_TYPE = "verify_type";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_ANNOTATION = "annotation";
    public static final String COLUMN_NAME_SCENE_PICTURE = "scene_picture";
    public static final String COLUMN_NAME_SCENE_PICTURE_FORMAT = "scene_picture_format";
    public static final String COLUMN_NAME_PHONE_NUMBER = "phone";
    public static final String COLUMN_NAME_ID_PHOTO_ID = "id_photo_id";
    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";
    public static final String COLUMN_NAME_VERIFIED_NAME = "verified_name";
    public static final String COLUMN_NAME_DEVICE_ID = "device_id";
    public static final String COLUMN_NAME_EXTRA1 = "extra1";
    public static final String COLUMN_NAME_EXTRA2 = "extra2";
    public static final String COLUMN_NAME_EXTRA3 = "extra3";
    public static final String SCENE_PICTURE_FOLDER = "/id_verify_picture";
    /**
     * Status codes. An instance made with the no-argument constructor and never given setStatus
     * holds 0, which reads back as STATUS_SUCCESS, so callers must set the status explicitly.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_BLACKLIST = 2;
    /**
     * Verification method codes start at 1, so a verifyType left at its Java default of 0 matches
     * none of them.
     */
    public static final int VERIFY_TYPE_FACE = 1;
    public static final int VERIFY_TYPE_FACE_PLUS_FP = 2;
    public static final int VERIFY_TYPE_FP_PLUS_FACE = 3;
    public static final int VERIFY_TYPE_CTID = 4;
    public static final int VERIFY_TYPE_FACE_CTID = 5;
    public static final int VERIFY_TYPE_IDCARD_ONLY = 6;
    /**
     * Tells how to read scenePicture: as a path with FORMAT_PATH, or as the picture content itself
     * with FORMAT_CONTENT. Both the column default and the Java default are 0, so an unset format
     * means a path.
     */
    public static final int FORMAT_PATH = 0;
    public static final int FORMAT_CONTENT = 1;
    /**
     * Filled in by ORMLite on insert. It stays 0 on an instance that has not yet been saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;
    /**
     * Stored as the card's identity_number rather than a numeric id, as the hand-written column
     * definition shows. Because of "on delete cascade", deleting a card removes its logs. With
     * foreignAutoCreate, ORMLite saves a card whose id is unset before it saves this row. With
     * foreignAutoRefresh, reading a log also loads the full card.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_IDENTITY_NUMBER, columnDefinition = "TEXT references citizen_identity_card(identity_number)  on delete cascade", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, index = true)
    private CitizenIdentityCard citizenIdentityCard;
    /**
     * Optional link to an id_photo row by its _id. Unlike the card reference, this column
     * definition declares no on-delete action, so deleting a photo does not delete its logs.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ID_PHOTO_ID, columnDefinition = "Long references id_photo(_id)", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, index = true)
    private IDPhoto idPhoto;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_VERIFY_TYPE, index = true)
    private int verifyType;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_STATUS, index = true)
    private int status;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DATE, index = true)
    private String date;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_SCENE_PICTURE, index = true)
    private String scenePicture;
    /**
     * The database default "0" equals FORMAT_PATH, so a row inserted without this column is read
     * as holding a file path.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_SCENE_PICTURE_FORMAT, defaultValue = "0")
    private int scenePictureFormat;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ANNOTATION)

    private String annotation;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DEVICE_ID)

    private String deviceId;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_VERIFIED_NAME)
    private String verifiedName;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_PHONE_NUMBER)
    private String phone;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_VISITEE_PIN)
    private String visiteePin;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_EXTRA1)
    private String extra1;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_EXTRA2)
    private String extra2;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_EXTRA3)
    private String extra3;

    public IDVerifyLog() {
    }

    /**
     * Sets every mapped field except id, which the database generates, and extra1 to extra3, which
     * stay null until their setters are called.
     */
    public IDVerifyLog(
            CitizenIdentityCard citizenIdentityCard,
            IDPhoto idPhoto,
            int verifyType,
            int status,
            String date,
            String scenePicture,
            int scenePictureFormat,
            String annotation,
            String deviceId,
            String verifiedName,
            String phone,
            String visiteePin) {
        this.citizenIdentityCard = citizenIdentityCard;
        this.idPhoto = idPhoto;
        this.verifyType = verifyType;
        this.status = status;
        this.date = date;
        this.scenePicture = scenePicture;
        this.scenePictureFormat = scenePictureFormat;
        this.annotation = annotation;
        this.deviceId = deviceId;
        this.verifiedName = verifiedName;
        this.phone = phone;
        this.visiteePin = visiteePin;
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

    public IDPhoto getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(IDPhoto idPhoto) {
        this.idPhoto = idPhoto;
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

    public String getScenePicture() {
        return scenePicture;
    }

    public void setScenePicture(String scenePicture) {
        this.scenePicture = scenePicture;
    }

    public int getScenePictureFormat() {
        return scenePictureFormat;
    }

    public void setScenePictureFormat(int scenePictureFormat) {
        this.scenePictureFormat = scenePictureFormat;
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

    public String getVerifiedName() {
        return verifiedName;
    }

    public void setVerifiedName(String verifiedName) {
        this.verifiedName = verifiedName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVisiteePin() {
        return visiteePin;
    }

    public void setVisiteePin(String visiteePin) {
        this.visiteePin = visiteePin;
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

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    /**
     * Nested objects are printed through their own toString, so the output of a refreshed log
     * includes the card and photo details as well as phone and name.
     */
    @Override
    public String toString() {
        return "IDVerifyLog{" +
                "id=" + id +
                ", citizenIdentityCard=" + citizenIdentityCard +
                ", idPhoto=" + idPhoto +
                ", verifyType=" + verifyType +
                ", status=" + status +
                ", date='" + date + '\'' +
                ", scenePicture='" + scenePicture + '\'' +
                ", scenePictureFormat=" + scenePictureFormat +
                ", annotation='" + annotation + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", verifiedName='" + verifiedName + '\'' +
                ", phone='" + phone + '\'' +
                ", visiteePin='" + visiteePin + '\'' +
                ", extra1='" + extra1 + '\'' +
                ", extra2='" + extra2 + '\'' +
                ", extra3='" + extra3 + '\'' +
                '}';
    }
}
