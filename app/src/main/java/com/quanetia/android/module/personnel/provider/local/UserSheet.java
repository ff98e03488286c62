/*
 * Models a personnel sheet as a list of row beans plus three parallel column descriptions: widths,
 * localized headers and per-column cell text, each indexed 0 to 21. To write a row, a caller asks
 * getColData for each index below getColumnNum. That call copies the photo and face images next to
 * the sheet and returns paths relative to the save folder. A row bean that is given its sheet
 * folder through setParentFileFolder resolves such relative paths back to absolute ones, and it
 * decodes the Base64 fingerprint text to bytes. getColWidth, getHeadName, getColData and
 * COLUMN_NUM are kept index-aligned by hand, so a column change touches all four.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quanetia.android.module.personnel.R;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the personnel rows read from or written to a sheet, in the 22-column order that
 * UserExcelProcessor reads and writes: pin, name, gender, nation, identity number, card, phone,
 * photo, three face images, ten fingerprint templates (Base64) and create time. The list is live:
 * getUserBeanList returns it directly, and the writer clears it.
 */
public class UserSheet {
    /**
     * Appended to every copied image name, whatever extension the source file has.
     */
    private static final String PICTURE_EXT = ".jpg";
    /**
     * Rows are kept in the order they were added. No null or duplicate check is made, so a
     * repeated pin gives two rows.
     */
    private List<UserBean> mUserBeanList = new ArrayList<>();

    public void addUserBean(UserBean userBean) {
        mUserBeanList.add(userBean);
    }

    public List<UserBean> getUserBeanList() {
        return mUserBeanList;
    }

    public boolean isEmpty() {
        return mUserBeanList.isEmpty();
    }

    /**
     * One width per column, in characters. A new list is built on every call.
     */
    public List<Integer> getColWidth() {
        // Index-aligned with getHeadName and getColData. Indexes 0-6 are the text fields: pin 12,
        // name 16, gender 7, nation 10, identity number 20, card and phone 16 each. Indexes 7-10
        // are the photo and three face images at 32, 11-20 are the ten fingerprints at 24, and 21
        // is the create time at 20.
        List<Integer> widthList = new ArrayList<>();
        widthList.add(12);
        widthList.add(16);
        widthList.add(7);
        widthList.add(10);
        widthList.add(20);
        widthList.add(16);
        widthList.add(16);
        widthList.add(32);
        widthList.add(32);
        widthList.add(32);
        widthList.add(32);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(24);
        widthList.add(20);
        return widthList;
    }

    /**
     * Header texts come from string resources, so they follow the device locale. The order must
     * match getColData; for example, index 8 is face template 1 in both.
     */
    public List<String> getHeadName(Context context) {
        List<String> headList = new ArrayList<>();
        headList.add(context.getString(R.string.sheet_head_pin));
        headList.add(context.getString(R.string.personnel_excel_name));
        headList.add(context.getString(R.string.personnel_gender_label));
        headList.add(context.getString(R.string.personnel_nation_label));
        headList.add(context.getString(R.string.personnel_excel_identity_number));
        headList.add(context.getString(R.string.sheet_head_card_no));
        headList.add(context.getString(R.string.personnel_excel_phone_number));
        headList.add(context.getString(R.string.sheet_head_photo));
        headList.add(context.getString(R.string.personnel_excel_face_template1));
        headList.add(context.getString(R.string.personnel_excel_face_template2));
        headList.add(context.getString(R.string.personnel_excel_face_template3));
        headList.add(context.getString(R.string.personnel_excel_left_little_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_left_ring_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_left_middle_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_left_index_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_left_thumb_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_right_thumb_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_right_index_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_right_middle_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_right_ring_fingerprint));
        headList.add(context.getString(R.string.personnel_excel_right_little_fingerprint));
        headList.add(context.getString(R.string.sheet_head_create_time));
        return headList;
    }

    /**
     * Shared with UserBean so the writer's column loop and the three per-column lists agree on 22
     * columns.
     */
    public int getColumnNum() {
        return UserBean.COLUMN_NUM;
    }

    /**
     * Returns the text of one column. The photo and face image columns copy the file into
     * saveFolderPath/photoFolderName or saveFolderPath/imageFolderName and return the path
     * relative to saveFolderPath, so the sheet and its folders can be moved together.
     */
    public String getColData(UserBean userBean, int colIndex, String saveFolderPath, String photoFolderName, String imageFolderName) {
        // Text columns return the bean's value as stored, which is null if it was never set. Any
        // index outside 0 to 21 falls through to the empty string below.
        switch (colIndex) {
            case 0:
                return userBean.getPin();
            case 1:
                return userBean.getName();
            case 2:
                return userBean.getGender();
            case 3:
                return userBean.getNation();
            case 4:
                return userBean.getIdentityNumber();
            case 5:
                return userBean.getCardNo();
            case 6:
                return userBean.getPhoneNumber();
            case 7:
                // getPhotoPath already resolves against the sheet folder, so no resolve call is
                // needed here. The copy is named after the pin, so pin 1001 gives photoFolderName,
                // a separator, then 1001.jpg.
                return copyImage(userBean.getPhotoPath(), saveFolderPath, photoFolderName, userBean.getPin());
            case 8:
                // The face getters return the raw stored path, so it is resolved first. With pin
                // 1001 and imageFolderName faces, the file is copied to
                // saveFolderPath/faces/1001_face_1.jpg and the cell gets faces/1001_face_1.jpg.
                return copyImage(userBean.resolve(userBean.getFaceTemplate1()), saveFolderPath, imageFolderName, userBean.getPin() + "_face_1");
            case 9:
                return copyImage(userBean.resolve(userBean.getFaceTemplate2()), saveFolderPath, imageFolderName, userBean.getPin() + "_face_2");
            case 10:
                return copyImage(userBean.resolve(userBean.getFaceTemplate3()), saveFolderPath, imageFolderName, userBean.getPin() + "_face_3");
            case 11:
                // Fingerprint columns carry the Base64 template text unchanged. The decode methods
                // of UserBean turn it back into bytes.
                return userBean.getLeftLittleFingerprintTemplate();
            case 12:
                return userBean.getLeftRingFingerprintTemplate();
            case 13:
                return userBean.getLeftMiddleFingerprintTemplate();
            case 14:
                return userBean.getLeftIndexFingerprintTemplate();
            case 15:
                return userBean.getLeftThumbFingerprintTemplate();
            case 16:
                return userBean.getRightThumbFingerprintTemplate();
            case 17:
                return userBean.getRightIndexFingerprintTemplate();
            case 18:
                return userBean.getRightMiddleFingerprintTemplate();
            case 19:
                return userBean.getRightRingFingerprintTemplate();
            case 20:
                return userBean.getRightLittleFingerprintTemplate();
            case 21:
                return userBean.getCreateTime();
        }
        return "";
    }

    private static String copyImage(String srcPath, String saveFolderPath, String folderName, String fileName) {
        // A blank path or a source file that does not exist gives an empty cell instead of a path
        // that points at nothing.
        if (TextUtils.isEmpty(srcPath) || !new File(srcPath).exists()) {
            return "";
        }
        // The path is relative to saveFolderPath, so the cell stays usable when the sheet and its
        // folders move together. UserBean.resolve can turn it back into an absolute path.
        String result = folderName + File.separator + fileName + PICTURE_EXT;
        // A failed copy also gives an empty cell, so a path is written only when copyFile2 reports
        // success.
        if (!ExcelUtils.copyFile2(srcPath, saveFolderPath + File.separator + result)) {
            return "";
        }
        return result;
    }

    public static class UserBean {
        /**
         * Number of columns in a row. getColWidth, getHeadName and getColData each cover indexes 0
         * to COLUMN_NUM minus one.
         */
        public static final int COLUMN_NUM = 22;

        /**
         * Folder of the sheet the row was read from; relative image paths are resolved against it.
         */
        private String parentFileFolder;
        /**
         * The fields from pin to createTime map one to one, in declaration order, to columns 0 to
         * 21.
         */
        private String pin;
        private String name;
        private String gender;
        private String nation;
        private String identityNumber;
        private String cardNo;
        private String phoneNumber;
        /**
         * Stored as read and possibly relative. getPhotoPath resolves it, but isPhotoEmpty tests
         * this raw value.
         */
        private String photoPath;
        /**
         * Holds an image file path. getColData copies it as a file, and getFaceTemplates resolves
         * it as a path.
         */
        private String faceTemplate1;
        private String faceTemplate2;
        private String faceTemplate3;
        /**
         * The fingerprint fields hold Base64 text. Their getters return it as is; only the decode
         * methods turn it into bytes.
         */
        private String leftLittleFingerprintTemplate;
        private String leftRingFingerprintTemplate;
        private String leftMiddleFingerprintTemplate;
        private String leftIndexFingerprintTemplate;
        private String leftThumbFingerprintTemplate;
        private String rightThumbFingerprintTemplate;
        private String rightIndexFingerprintTemplate;
        private String rightMiddleFingerprintTemplate;
        private String rightRingFingerprintTemplate;
        private String rightLittleFingerprintTemplate;
        private String createTime;

        public void setParentFileFolder(String parentFileFolder) {
            this.parentFileFolder = parentFileFolder;
        }

        /**
         * Empty paths, absolute paths and rows without a sheet folder come back untouched.
         * Otherwise the path is joined to the folder, so folder /a/b with photo/1001.jpg gives
         * /a/b/photo/1001.jpg. The method is private, yet getColData reaches it because UserSheet
         * encloses this class.
         */
        private String resolve(String path) {
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(parentFileFolder)
                    || new File(path).isAbsolute()) {
                return path;
            }
            return new File(parentFileFolder, path).getAbsolutePath();
        }

        private static byte[] decode(String template) {
            // An empty cell means no template, so null is returned without decoding.
            if (TextUtils.isEmpty(template)) {
                return null;
            }
            try {
                // Text that is not valid Base64 makes decode throw IllegalArgumentException, which
                // also maps to null. Callers therefore cannot tell a bad cell from an empty one.
                return Base64.decode(template, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * Tests the stored text only, so a path whose file does not exist still counts as a photo.
         */
        public boolean isPhotoEmpty() {
            return TextUtils.isEmpty(photoPath);
        }

        /**
         * True only when all three face paths are empty.
         */
        public boolean isFaceTemplateEmpty() {
            return TextUtils.isEmpty(faceTemplate1) && TextUtils.isEmpty(faceTemplate2)
                    && TextUtils.isEmpty(faceTemplate3);
        }

        /**
         * The face image paths that are set, in column order, resolved against the sheet folder.
         */
        public List<String> getFaceTemplates() {
            // Empty slots are skipped, so positions shift. With only faceTemplate3 set, the list
            // has one element, not three.
            List<String> list = new ArrayList<>();
            for (String path : new String[]{faceTemplate1, faceTemplate2, faceTemplate3}) {
                if (!TextUtils.isEmpty(path)) {
                    list.add(resolve(path));
                }
            }
            return list;
        }

        /**
         * True only when all ten fingerprint cells are empty; a single filled finger makes it
         * false.
         */
        public boolean isFingerprintTemplateEmpty() {
            return TextUtils.isEmpty(leftLittleFingerprintTemplate)
                    && TextUtils.isEmpty(leftRingFingerprintTemplate)
                    && TextUtils.isEmpty(leftMiddleFingerprintTemplate)
                    && TextUtils.isEmpty(leftIndexFingerprintTemplate)
                    && TextUtils.isEmpty(leftThumbFingerprintTemplate)
                    && TextUtils.isEmpty(rightThumbFingerprintTemplate)
                    && TextUtils.isEmpty(rightIndexFingerprintTemplate)
                    && TextUtils.isEmpty(rightMiddleFingerprintTemplate)
                    && TextUtils.isEmpty(rightRingFingerprintTemplate)
                    && TextUtils.isEmpty(rightLittleFingerprintTemplate);
        }

        /**
         * Each decode method returns null for an empty or malformed cell, and the template bytes
         * otherwise.
         */
        public byte[] decodeLeftLittleFingerprint() {
            return decode(leftLittleFingerprintTemplate);
        }

        public byte[] decodeLeftRingFingerprint() {
            return decode(leftRingFingerprintTemplate);
        }

        public byte[] decodeLeftMiddleFingerprint() {
            return decode(leftMiddleFingerprintTemplate);
        }

        public byte[] decodeLeftIndexFingerprint() {
            return decode(leftIndexFingerprintTemplate);
        }

        public byte[] decodeLeftThumbFingerprint() {
            return decode(leftThumbFingerprintTemplate);
        }

        public byte[] decodeRightThumbFingerprint() {
            return decode(rightThumbFingerprintTemplate);
        }

        public byte[] decodeRightIndexFingerprint() {
            return decode(rightIndexFingerprintTemplate);
        }

        public byte[] decodeRightMiddleFingerprint() {
            return decode(rightMiddleFingerprintTemplate);
        }

        public byte[] decodeRightRingFingerprint() {
            return decode(rightRingFingerprintTemplate);
        }

        public byte[] decodeRightLittleFingerprint() {
            return decode(rightLittleFingerprintTemplate);
        }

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

        public String getIdentityNumber() {
            return identityNumber;
        }

        public void setIdentityNumber(String identityNumber) {
            this.identityNumber = identityNumber;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * Resolved against the sheet folder, unlike setPhotoPath, which stores the text as given.
         * A relative path read from a sheet therefore comes back absolute once setParentFileFolder
         * has been called.
         */
        public String getPhotoPath() {
            return resolve(photoPath);
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        /**
         * Returns the stored path without resolving it. Callers that need a file path resolve it
         * themselves, as getColData does.
         */
        public String getFaceTemplate1() {
            return faceTemplate1;
        }

        public void setFaceTemplate1(String faceTemplate1) {
            this.faceTemplate1 = faceTemplate1;
        }

        public String getFaceTemplate2() {
            return faceTemplate2;
        }

        public void setFaceTemplate2(String faceTemplate2) {
            this.faceTemplate2 = faceTemplate2;
        }

        public String getFaceTemplate3() {
            return faceTemplate3;
        }

        public void setFaceTemplate3(String faceTemplate3) {
            this.faceTemplate3 = faceTemplate3;
        }

        public String getLeftLittleFingerprintTemplate() {
            return leftLittleFingerprintTemplate;
        }

        public void setLeftLittleFingerprintTemplate(String leftLittleFingerprintTemplate) {
            this.leftLittleFingerprintTemplate = leftLittleFingerprintTemplate;
        }

        public String getLeftRingFingerprintTemplate() {
            return leftRingFingerprintTemplate;
        }

        public void setLeftRingFingerprintTemplate(String leftRingFingerprintTemplate) {
            this.leftRingFingerprintTemplate = leftRingFingerprintTemplate;
        }

        public String getLeftMiddleFingerprintTemplate() {
            return leftMiddleFingerprintTemplate;
        }

        public void setLeftMiddleFingerprintTemplate(String leftMiddleFingerprintTemplate) {
            this.leftMiddleFingerprintTemplate = leftMiddleFingerprintTemplate;
        }

        public String getLeftIndexFingerprintTemplate() {
            return leftIndexFingerprintTemplate;
        }

        public void setLeftIndexFingerprintTemplate(String leftIndexFingerprintTemplate) {
            this.leftIndexFingerprintTemplate = leftIndexFingerprintTemplate;
        }

        public String getLeftThumbFingerprintTemplate() {
            return leftThumbFingerprintTemplate;
        }

        public void setLeftThumbFingerprintTemplate(String leftThumbFingerprintTemplate) {
            this.leftThumbFingerprintTemplate = leftThumbFingerprintTemplate;
        }

        public String getRightThumbFingerprintTemplate() {
            return rightThumbFingerprintTemplate;
        }

        public void setRightThumbFingerprintTemplate(String rightThumbFingerprintTemplate) {
            this.rightThumbFingerprintTemplate = rightThumbFingerprintTemplate;
        }

        public String getRightIndexFingerprintTemplate() {
            return rightIndexFingerprintTemplate;
        }

        public void setRightIndexFingerprintTemplate(String rightIndexFingerprintTemplate) {
            this.rightIndexFingerprintTemplate = rightIndexFingerprintTemplate;
        }

        public String getRightMiddleFingerprintTemplate() {
            return rightMiddleFingerprintTemplate;
        }

        public void setRightMiddleFingerprintTemplate(String rightMiddleFingerprintTemplate) {
            this.rightMiddleFingerprintTemplate = rightMiddleFingerprintTemplate;
        }

        public String getRightRingFingerprintTemplate() {
            return rightRingFingerprintTemplate;
        }

        public void setRightRingFingerprintTemplate(String rightRingFingerprintTemplate) {
            this.rightRingFingerprintTemplate = rightRingFingerprintTemplate;
        }

        public String getRightLittleFingerprintTemplate() {
            return rightLittleFingerprintTemplate;
        }

        public void setRightLittleFingerprintTemplate(String rightLittleFingerprintTemplate) {
            this.rightLittleFingerprintTemplate = rightLittleFingerprintTemplate;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
