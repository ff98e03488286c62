/*
 * Holds an in-memory list of whitelist user records and the fixed nine-column layout used to write
 * and read them. WhiteListUserBean carries one record as strings plus the folder it came from, and
 * its index constants tie each field to a column. getColWidth, getHeadName and getColData all
 * follow that same 0 to 8 order, and getColumnNum reports the count.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;

import com.quanetia.android.module.personnel.R;

import java.util.ArrayList;
import java.util.List;

public class WhiteListSheet {
    /**
     * Insertion order is kept, and it becomes the row order on export.
     */
    private List<WhiteListUserBean> mUserBeanList = new ArrayList<>();

    public void addUserBean(WhiteListUserBean userBean) {
        mUserBeanList.add(userBean);
    }

    /**
     * Returns the backing list itself, not a copy, so callers that modify the list change this
     * sheet.
     */
    public List<WhiteListUserBean> getUserBeanList() {
        return mUserBeanList;
    }

    public boolean isEmpty() {
        return mUserBeanList.isEmpty();
    }

    /**
     * Builds a new list on each call, with one width in characters per column in index order.
     * Clearing it in the writer therefore leaves this sheet unchanged.
     */
    public List<Integer> getColWidth() {
        List<Integer> widthList = new ArrayList<>();
        widthList.add(16);
        widthList.add(16);
        widthList.add(20);
        widthList.add(7);
        widthList.add(10);
        widthList.add(20);
        widthList.add(20);
        widthList.add(10);
        widthList.add(20);

        return widthList;
    }

    /**
     * Header texts come from string resources, one per column in the same order as the index
     * constants. A new list is built on each call.
     */
    public List<String> getHeadName(Context context) {
        List<String> headList = new ArrayList<String>();
        headList.add(context.getString(R.string.personnel_index_label));
        headList.add(context.getString(R.string.personnel_excel_name));
        headList.add(context.getString(R.string.personnel_excel_identity_number));
        headList.add(context.getString(R.string.personnel_gender_label));
        headList.add(context.getString(R.string.personnel_nation_label));
        headList.add(context.getString(R.string.personnel_start_date));
        headList.add(context.getString(R.string.personnel_end_date));
        headList.add(context.getString(R.string.personnel_usage_count));
        headList.add(context.getString(R.string.sheet_head_create_time));
        return headList;
    }

    public int size() {
        return mUserBeanList.size();
    }

    /**
     * Always nine, taken from COLUMN_NUM, however many records are held.
     */
    public int getColumnNum() {
        return WhiteListUserBean.COLUMN_NUM;
    }

    /**
     * Reads one field by column index and returns what its getter holds, which is null for a field
     * never set. An index outside 0 to 8 yields an empty string. The bean's parentFileFolder is
     * not among the columns returned.
     */
    public static String getColData(WhiteListUserBean userBean, int colIndex, String parentDir) {
        switch (colIndex) {
            case WhiteListUserBean.COLUMN_NAME_INDEX:
                return userBean.getIndex();
            case WhiteListUserBean.COLUMN_NAME_FULL_NAME:
                return userBean.getName();
            case WhiteListUserBean.COLUMN_NAME_IDENTITY_NUMBER:
                return userBean.getIdentityNumber();
            case WhiteListUserBean.COLUMN_NAME_GENDER:
                return userBean.getGender();
            case WhiteListUserBean.COLUMN_NAME_NATIONALITY:
                return userBean.getNationality();
            case WhiteListUserBean.COLUMN_NAME_START_DATE:
                return userBean.getStart_date();
            case WhiteListUserBean.COLUMN_NAME_END_DATE:
                return userBean.getEnd_date();
            case WhiteListUserBean.COLUMN_NAME_END_USAGE_COUNT:
                return userBean.getUsage_count();
            case WhiteListUserBean.COLUMN_INDEX_CREATE_TIME:
                return userBean.getCreateTime();
        }
        return "";
    }

    /**
     * One whitelist record, with every field kept as the string read from or written to its cell.
     */
    public static class WhiteListUserBean {

        /**
         * Column positions shared by the reader and the writer. Changing one moves that field in
         * both directions, and the width and header lists must then be reordered to match.
         */
        public static final int COLUMN_NAME_INDEX = 0;
        public static final int COLUMN_NAME_FULL_NAME = 1;
        public static final int COLUMN_NAME_IDENTITY_NUMBER = 2;
        public static final int COLUMN_NAME_GENDER = 3;
        public static final int COLUMN_NAME_NATIONALITY = 4;
        public static final int COLUMN_NAME_START_DATE = 5;
        public static final int COLUMN_NAME_END_DATE = 6;
        public static final int COLUMN_NAME_END_USAGE_COUNT = 7;
        public static final int COLUMN_INDEX_CREATE_TIME = 8;

        /**
         * Must equal the number of column constants, because the writer emits exactly this many
         * cells per row.
         */
        public static final int COLUMN_NUM = 9;

        private static final int COLUMN_INDEX_BASE = -1;

        private String name;
        private String gender;
        private String identityNumber;
        private String index;
        private String nationality;
        private String start_date;
        private String end_date;
        private String usage_count;
        /**
         * The reader sets this to the absolute path of the folder holding the spreadsheet; it is
         * not written as a column.
         */
        private String parentFileFolder;
        private String createTime;

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        public void setIdentityNumber(String identityNumber) {
            this.identityNumber = identityNumber;
        }

        public String getName() {
            return name;
        }

        public void setName(String fullName) {
            this.name = fullName;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public String getStart_date() {
            return start_date;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getUsage_count() {
            return usage_count;
        }

        public void setUsage_count(String usage_count) {
            this.usage_count = usage_count;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getParentFileFolder() {
            return parentFileFolder;
        }

        public void setParentFileFolder(String parentFileFolder) {
            this.parentFileFolder = parentFileFolder;
        }
    }
}
