/*
 * Holds the rows of the 1:N verification log and turns each one into the text of a 12-column
 * sheet. Callers add EventLogBean rows. The exporter then asks for column widths, localized header
 * names and, for each row and column, the cell text from getColData. For the two image columns,
 * getColData also copies the source image into a named subfolder of the export folder and returns
 * the lowercased relative path used as the cell's link. The bean list is shared by reference, so a
 * caller that clears it empties this sheet.
 */
package com.quanetia.android.module.data.provider;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.module.data.R;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VerificationLogSheet {
    /**
     * This suffix is appended to copied image names that do not already end in it.
     */
    private static final String PICTURE_EXT = ".jpg";
    /**
     * getEventLogBeanList returns this list by reference, so changes made by callers, such as the
     * exporter's clear, apply here.
     */
    private List<EventLogBean> mEventLogBeanList = new ArrayList<>();

    public void addEventLogBean(EventLogBean eventLogBean) {
        mEventLogBeanList.add(eventLogBean);
    }


    public List<EventLogBean> getEventLogBeanList() {
        return mEventLogBeanList;
    }

    public boolean isEmpty() {
        return mEventLogBeanList.isEmpty();
    }

    /**
     * A new list is built on each call in column order, so entry i is the width of column i in
     * characters. The 12 entries match COLUMN_NUM.
     */
    public List<Integer> getColWidth() {
        final List<Integer> widths = new ArrayList<>();
        widths.add(36);
        widths.add(24);
        widths.add(12);
        widths.add(12);
        widths.add(16);
        widths.add(16);
        widths.add(7);
        widths.add(10);
        widths.add(20);
        widths.add(16);
        widths.add(32);
        widths.add(42);
        return widths;
    }

    /**
     * Header names come in the same order as the COLUMN_INDEX constants and are read from string
     * resources through the given context.
     */
    public List<String> getHeadName(final Context context) {
        final List<String> result = new ArrayList<>();
        result.add(context.getString(R.string.sheet_head_device_id));
        result.add(context.getString(R.string.sheet_head_date));
        result.add(context.getString(R.string.sheet_head_verify_type));
        result.add(context.getString(R.string.sheet_head_status));

        result.add(context.getString(R.string.sheet_head_pin));
        result.add(context.getString(R.string.sheet_head_name));
        result.add(context.getString(R.string.sheet_head_gender));
        result.add(context.getString(R.string.sheet_head_nation));
        result.add(context.getString(R.string.sheet_head_identity_number));
        result.add(context.getString(R.string.sheet_head_card_no));
        result.add(context.getString(R.string.sheet_head_photo));
        result.add(context.getString(R.string.sheet_head_picture));
        return result;
    }

    public int size() {
        return mEventLogBeanList.size();
    }

    /**
     * Returns the text for column externColIndex of one bean, and an unknown index gives an empty
     * string. Plain columns return the bean's field as it is, which may be null. saveFolderName
     * and logofolder are the subfolder names used for the photo and picture columns.
     */
    public String getColData(final EventLogBean eventLogBean, final int externColIndex, final String saveFolderPath, final String saveFolderName, final String logofolder) {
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
            case EventLogBean.COLUMN_INDEX_PIN:
                result = eventLogBean.getPin();
                break;
            case EventLogBean.COLUMN_INDEX_NAME:
                result = eventLogBean.getName();
                break;
            case EventLogBean.COLUMN_INDEX_GENDER:
                result = eventLogBean.getGender();
                break;
            case EventLogBean.COLUMN_INDEX_NATION:
                result = eventLogBean.getNation();
                break;
            case EventLogBean.COLUMN_INDEX_IDENTITY_NUMBER:
                result = eventLogBean.getIdentityNumber();
                break;
            case EventLogBean.COLUMN_INDEX_CARD_NO:
                result = eventLogBean.getCardNo();
                break;
            case EventLogBean.COLUMN_INDEX_PHOTO_PATH:

                if (TextUtils.isEmpty(eventLogBean.getPhotoPath())) {
                    result = "";
                } else {
                    // Only the source file name is kept. The folder and file name are lowercased
                    // together, and .jpg is added if missing: /sdcard/Cap/IMG_01.PNG with photo1
                    // gives photo1/img_01.png.jpg. The trimmed path is used only for the name,
                    // while the copy reads the untrimmed path.
                    fileName = new File(eventLogBean.getPhotoPath().trim()).getName();
                    result = (saveFolderName + File.separator + fileName).toLowerCase();
                    if (!result.endsWith(PICTURE_EXT)) {
                        result = result + PICTURE_EXT;
                    }
                    file = new File(saveFolderPath + File.separator + result);
                    // The photo is copied only when the target is missing. Two rows whose sources
                    // share a file name therefore share one copy, and the first copied file stays.
                    if (!file.exists()) {
                        // copy photo to the appointed folder
                        ExcelUtils.copyFile2(eventLogBean.getPhotoPath(), saveFolderPath + File.separator + result);
                    }
                }
                break;
            case EventLogBean.COLUMN_INDEX_PICTURE_PATH:

                if (TextUtils.isEmpty(eventLogBean.getPicturePath())) {
                    result = "";
                } else {
                    fileName = new File(eventLogBean.getPicturePath().trim()).getName();
                    // Uses the same naming as the photo column, but the copy below runs on every
                    // call, even when the target already exists.
                    result = (logofolder + File.separator + fileName).toLowerCase();

                    if (!result.endsWith(PICTURE_EXT)) {
                        result = result + PICTURE_EXT;
                    }

                    // copy photo to the appointed folder
                    ExcelUtils.copyFile2(eventLogBean.getPicturePath(), saveFolderPath + File.separator + result);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Fixed at 12, the same length as the lists from getColWidth and getHeadName.
     */
    public int getColumnNum() {
        return EventLogBean.COLUMN_NUM;
    }

    /**
     * external log data
     */
    public static class EventLogBean {
        private static final int COLUMN_INDEX_BASE = -1;
        /**
         * These are cell column numbers. The exporter makes the two path columns file hyperlinks.
         */
        public static final int COLUMN_INDEX_DEVICE_ID = 0;
        public static final int COLUMN_INDEX_DATE = 1;
        public static final int COLUMN_INDEX_VERIFY_TYPE = 2;
        public static final int COLUMN_INDEX_STATUS = 3;
        public static final int COLUMN_INDEX_PIN = 4;
        public static final int COLUMN_INDEX_NAME = 5;
        public static final int COLUMN_INDEX_GENDER = 6;
        public static final int COLUMN_INDEX_NATION = 7;

        public static final int COLUMN_INDEX_IDENTITY_NUMBER = 8;
        public static final int COLUMN_INDEX_CARD_NO = 9;
        public static final int COLUMN_INDEX_PHOTO_PATH = 10;
        public static final int COLUMN_INDEX_PICTURE_PATH = 11;

        /**
         * Each index constant above must stay below this count for the exporter's column loop to
         * reach it.
         */
        public static final int COLUMN_NUM = 12;

        /**
         * Every field is a plain string written to its cell as given. photoPath and picturePath
         * are source image file paths that getColData copies into the export folder.
         */
        private String deviceId;
        private String date;
        private String verifyType;
        private String status;
        private String cardNo;

        private String pin;
        private String name;
        private String identityNumber;
        private String gender;
        private String nation;
        private String photoPath;
        private String picturePath;

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        public void setIdentityNumber(String identityNumber) {
            this.identityNumber = identityNumber;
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

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getVerifyType() {
            return verifyType;
        }

        public void setVerifyType(String verifyType) {
            this.verifyType = verifyType;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

    }
}
