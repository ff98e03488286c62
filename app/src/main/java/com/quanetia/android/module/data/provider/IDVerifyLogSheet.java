/*
 * Collects ID verify log entries in the order they are added and turns each one into spreadsheet
 * cells. A caller adds beans, then walks column indexes 0 to getColumnNum() - 1, pairing
 * getHeadName and getColWidth by position with getColData for each bean. So the two lists, the
 * switch and the COLUMN_INDEX constants must stay aligned. getColData also writes files: it copies
 * image files into the export folder as a side effect of returning their cell text.
 */
package com.quanetia.android.module.data.provider;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.module.data.R;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds 1:1 (ID verify) log rows and describes their 18-column layout: widths, header names and
 * per-column values. Same shape as VerificationLogSheet; the image columns are 16 and 17.
 */
public class IDVerifyLogSheet {
    /**
     * Added to an image cell path that does not already end with it, after lower-casing. For
     * example, "Face.JPG" under folder "Img" becomes "img/face.jpg" with nothing added, while
     * "a.png" becomes "img/a.png.jpg".
     */
    private static final String PICTURE_EXT = ".jpg";
    /**
     * Rows are exported in insertion order. The getter below returns this live list, so changes a
     * caller makes to it show up in the sheet.
     */
    private List<EventLogBean> mEventLogBeanList = new ArrayList<>();

    public void addEventLogBean(EventLogBean eventLogBean) {
        mEventLogBeanList.add(eventLogBean);
    }

    public List<EventLogBean> getEventLogBeanList() {
        return mEventLogBeanList;
    }

    public int size() {
        return mEventLogBeanList.size();
    }

    /**
     * Entry i is the width of column i, matching the COLUMN_INDEX constants: 36 for device id at
     * index 0 through 42 for the picture at index 17. There must be exactly COLUMN_NUM (18)
     * entries.
     */
    public List<Integer> getColWidth() {
        final List<Integer> widths = new ArrayList<>();
        widths.add(36);
        widths.add(24);
        widths.add(16);
        widths.add(12);
        widths.add(20);
        widths.add(16);
        widths.add(16);
        widths.add(7);
        widths.add(10);
        widths.add(12);
        widths.add(20);
        widths.add(40);
        widths.add(24);
        widths.add(24);
        widths.add(20);
        widths.add(10);
        widths.add(32);
        widths.add(42);
        return widths;
    }

    /**
     * Headers are read from string resources in COLUMN_INDEX order, so the header at position 16
     * sits over the photo column. Adding a column means adding a constant, a width, a header and a
     * switch case, and raising COLUMN_NUM.
     */
    public List<String> getHeadName(final Context context) {
        final List<String> result = new ArrayList<>();
        result.add(context.getString(R.string.sheet_head_device_id));
        result.add(context.getString(R.string.sheet_head_date));
        result.add(context.getString(R.string.sheet_head_verify_type));
        result.add(context.getString(R.string.sheet_head_status));
        result.add(context.getString(R.string.sheet_head_card_type));
        result.add(context.getString(R.string.sheet_head_name));
        result.add(context.getString(R.string.sheet_head_alias));
        result.add(context.getString(R.string.sheet_head_gender));
        result.add(context.getString(R.string.sheet_head_nation));
        result.add(context.getString(R.string.sheet_head_birth_date));
        result.add(context.getString(R.string.sheet_head_identity_number));
        result.add(context.getString(R.string.sheet_head_address));
        result.add(context.getString(R.string.sheet_head_authority));
        result.add(context.getString(R.string.sheet_head_period_of_validity));
        result.add(context.getString(R.string.sheet_head_certificate_number));
        result.add(context.getString(R.string.sheet_head_issue_times));
        result.add(context.getString(R.string.sheet_head_photo));
        result.add(context.getString(R.string.sheet_head_picture));
        return result;
    }

    /**
     * Returns the text for one column, like VerificationLogSheet.getColData: image columns copy
     * the file into saveFolderPath and return its path relative to that folder.
     */
    public String getColData(final EventLogBean eventLogBean, final int externColIndex, final String saveFolderPath, final String saveFolderName, final String logofolder) {
        // Starts empty, so an index with no case, or an image column whose path is empty, yields
        // "". A text column returns the getter's value unchanged, which is null when that field
        // was never set.
        String result = "";
        String fileName;
        File file;
        switch (externColIndex) {
            case EventLogBean.COLUMN_INDEX_DEVICE_ID:
                result = eventLogBean.getDeviceId();
                break;
            case EventLogBean.COLUMN_INDEX_DATE:
                result = eventLogBean.getDate();
                break;
            case EventLogBean.COLUMN_INDEX_VERIFY_TYPE:
                result = eventLogBean.getVerifyType();
                break;
            case EventLogBean.COLUMN_INDEX_STATUS:
                result = eventLogBean.getStatus();
                break;
            case EventLogBean.COLUMN_INDEX_CARD_TYPE:
                result = eventLogBean.getCardType();
                break;
            case EventLogBean.COLUMN_INDEX_NAME:
                result = eventLogBean.getName();
                break;
            case EventLogBean.COLUMN_INDEX_ALIAS:
                result = eventLogBean.getAlias();
                break;
            case EventLogBean.COLUMN_INDEX_GENDER:
                result = eventLogBean.getGender();
                break;
            case EventLogBean.COLUMN_INDEX_NATION:
                result = eventLogBean.getNation();
                break;
            case EventLogBean.COLUMN_INDEX_BIRTH_DATE:
                result = eventLogBean.getBirthDate();
                break;
            case EventLogBean.COLUMN_INDEX_IDENTITY_NUMBER:
                result = eventLogBean.getIdentityNumber();
                break;
            case EventLogBean.COLUMN_INDEX_ADDRESS:
                result = eventLogBean.getAddress();
                break;
            case EventLogBean.COLUMN_INDEX_AUTHORITY:
                result = eventLogBean.getAuthority();
                break;
            case EventLogBean.COLUMN_INDEX_PERIOD_OF_VALIDITY:
                result = eventLogBean.getPeriodOfValidity();
                break;
            case EventLogBean.COLUMN_INDEX_CERTIFICATE_NUMBER:
                result = eventLogBean.getCertificateNumber();
                break;
            case EventLogBean.COLUMN_INDEX_ISSUE_TIMES:
                result = eventLogBean.getIssueTimes();
                break;
            case EventLogBean.COLUMN_INDEX_PHOTO_PATH:
                // Only the file name of the trimmed stored path is kept. The directories of the
                // source path are dropped and replaced by saveFolderName.
                if (!TextUtils.isEmpty(eventLogBean.getPhotoPath())) {
                    fileName = new File(eventLogBean.getPhotoPath().trim()).getName();
                    // The folder name is lower-cased too, not just the file name. For example,
                    // saveFolderName "Photos" and path "/data/P01.JPG" give the cell
                    // "photos/p01.jpg", and the copy goes to saveFolderPath/photos/p01.jpg.
                    result = (saveFolderName + File.separator + fileName).toLowerCase();
                    if (!result.endsWith(PICTURE_EXT)) {
                        result = result + PICTURE_EXT;
                    }
                    // The target is the returned relative path resolved under saveFolderPath, so
                    // the cell text points at exactly the copied file.
                    file = new File(saveFolderPath + File.separator + result);
                    // The copy is skipped when the target already exists. Several logs that share
                    // one photo therefore copy it only once and all point at the same cell path.
                    if (!file.exists()) {
                        ExcelUtils.copyFile2(eventLogBean.getPhotoPath(), saveFolderPath + File.separator + result);
                    }
                }
                break;
            case EventLogBean.COLUMN_INDEX_PICTURE_PATH:
                // The picture goes into the logofolder subfolder instead of saveFolderName, but
                // the cell path is built and suffixed in the same way as the photo.
                if (!TextUtils.isEmpty(eventLogBean.getPicturePath())) {
                    fileName = new File(eventLogBean.getPicturePath().trim()).getName();
                    result = (logofolder + File.separator + fileName).toLowerCase();
                    if (!result.endsWith(PICTURE_EXT)) {
                        result = result + PICTURE_EXT;
                    }
                    // This column has no existence check, so the copy runs for every row that has
                    // a picture path, even when an earlier row wrote the same target name.
                    ExcelUtils.copyFile2(eventLogBean.getPicturePath(), saveFolderPath + File.separator + result);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Taken from EventLogBean.COLUMN_NUM. It must equal the sizes of the width and header lists,
     * or the columns will not line up.
     */
    public int getColumnNum() {
        return EventLogBean.COLUMN_NUM;
    }

    /**
     * One exported ID verify log; all values are kept as text.
     */
    public static class EventLogBean {
        /**
         * Zero-based column positions. They act as the switch keys in getColData and as list
         * positions in getColWidth and getHeadName, so renumbering one moves its header, width and
         * value together only if all three lists are reordered to match.
         */
        public static final int COLUMN_INDEX_DEVICE_ID = 0;
        public static final int COLUMN_INDEX_DATE = 1;
        public static final int COLUMN_INDEX_VERIFY_TYPE = 2;
        public static final int COLUMN_INDEX_STATUS = 3;
        public static final int COLUMN_INDEX_CARD_TYPE = 4;
        public static final int COLUMN_INDEX_NAME = 5;
        public static final int COLUMN_INDEX_ALIAS = 6;
        public static final int COLUMN_INDEX_GENDER = 7;
        public static final int COLUMN_INDEX_NATION = 8;
        public static final int COLUMN_INDEX_BIRTH_DATE = 9;
        public static final int COLUMN_INDEX_IDENTITY_NUMBER = 10;
        public static final int COLUMN_INDEX_ADDRESS = 11;
        public static final int COLUMN_INDEX_AUTHORITY = 12;
        public static final int COLUMN_INDEX_PERIOD_OF_VALIDITY = 13;
        public static final int COLUMN_INDEX_CERTIFICATE_NUMBER = 14;
        public static final int COLUMN_INDEX_ISSUE_TIMES = 15;
        /**
         * The two image columns hold file paths on the device, not cell text. getColData turns
         * them into export-relative paths and copies the files.
         */
        public static final int COLUMN_INDEX_PHOTO_PATH = 16;
        public static final int COLUMN_INDEX_PICTURE_PATH = 17;
        /**
         * One more than the last index (17). Columns are numbered 0 to COLUMN_NUM - 1.
         */
        public static final int COLUMN_NUM = 18;

        private String deviceId;
        private String date;
        private String verifyType;
        private String status;
        private String cardType;
        private String name;
        private String alias;
        private String gender;
        private String nation;
        private String birthDate;
        private String identityNumber;
        private String address;
        private String authority;
        private String periodOfValidity;
        private String certificateNumber;
        private String issueTimes;
        /**
         * The source file path of the photo image. The trimmed value supplies the exported file
         * name, while the untrimmed value is passed as the copy source.
         */
        private String photoPath;
        /**
         * The source file path of the picture image. It is exported under logofolder, as shown in
         * getColData.
         */
        private String picturePath;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getVerifyType() {
            return verifyType;
        }

        public void setVerifyType(String verifyType) {
            this.verifyType = verifyType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        public void setIdentityNumber(String identityNumber) {
            this.identityNumber = identityNumber;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAuthority() {
            return authority;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public String getPeriodOfValidity() {
            return periodOfValidity;
        }

        public void setPeriodOfValidity(String periodOfValidity) {
            this.periodOfValidity = periodOfValidity;
        }

        public String getCertificateNumber() {
            return certificateNumber;
        }

        public void setCertificateNumber(String certificateNumber) {
            this.certificateNumber = certificateNumber;
        }

        public String getIssueTimes() {
            return issueTimes;
        }

        public void setIssueTimes(String issueTimes) {
            this.issueTimes = issueTimes;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public String getPicturePath() {
            return picturePath;
        }

        public void setPicturePath(String picturePath) {
            this.picturePath = picturePath;
        }
    }
}
