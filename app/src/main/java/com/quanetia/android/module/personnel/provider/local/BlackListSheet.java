/*
 * Holds the blacklist rows read from or written to an Excel sheet, along with the fixed six-column
 * layout that both directions share. BlackListUserBean defines the column indexes, and the sheet
 * class supplies header names, widths and a cell lookup in that same order. The reader adds one
 * bean per row with addUserBean. The writer reads getHeadName, getColWidth and getUserBeanList and
 * looks up each cell through getColData.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;

import com.quanetia.android.module.personnel.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListSheet {
    /**
     * The backing list is returned directly by getUserBeanList, so a caller that changes that list
     * changes this sheet.
     */
    private List<BlackListUserBean> mUserBeanList = new ArrayList<>();

    /*默认表格的列数*/
    public int getColumnNum() {
        // Always 6, from COLUMN_NUM; this sets how many header and data cells are written per row.
        return BlackListUserBean.COLUMN_NUM;
    }

    /**
     * Returns the bean field for a column index from 0 to 5, which may be null if the field was
     * never set; any other index yields an empty string.
     */
    public static String getColData(BlackListUserBean bean, int col, String sheetRootDir) {
        switch (col) {
            case BlackListUserBean.COLUMN_NAME_INDEX:
                return bean.getIndex();
            case BlackListUserBean.COLUMN_INDEX_CREATE_TIME:
                return bean.getCreateTime();
            case BlackListUserBean.COLUMN_NAME_IDENTITY_NUMBER:
                return bean.getIdentityNumber();
            case BlackListUserBean.COLUMN_NAME_GENDER:
                return bean.getGender();
            case BlackListUserBean.COLUMN_NAME_NATIONALITY:
                return bean.getNationality();
            case BlackListUserBean.COLUMN_NAME_FULL_NAME:
                return bean.getName();
            default:
                break;
        }
        return "";
    }

    /*默认的表格头每列的宽度*/
    public List<Integer> getColWidth() {
        // Entries follow column order starting at index 0: index 16, name 16, identity number 20,
        // gender 7, nationality 10, creation time 20. A new list is built on each call.
        List<Integer> widthList = new ArrayList<>();
        widthList.add(16);
        widthList.add(16);
        widthList.add(20);
        widthList.add(7);
        widthList.add(10);
        widthList.add(20);
        return widthList;
    }

    /*默认的表格头内容*/
    public List<String> getHeadName(Context context) {
        // Header labels are added in the order of the column constants and resolved from string
        // resources through the given Context on each call.
        List<String> headContentList = new ArrayList<>();
        headContentList.add(context.getString(R.string.personnel_index_label));
        headContentList.add(context.getString(R.string.personnel_excel_name));
        headContentList.add(context.getString(R.string.personnel_excel_identity_number));
        headContentList.add(context.getString(R.string.personnel_gender_label));
        headContentList.add(context.getString(R.string.personnel_nation_label));
        headContentList.add(context.getString(R.string.sheet_head_create_time));
        return headContentList;
    }

    public void addUserBean(BlackListUserBean userBean) {
        this.mUserBeanList.add(userBean);
    }

    public List<BlackListUserBean> getUserBeanList() {
        return mUserBeanList;
    }

    public boolean isEmpty() {
        return mUserBeanList.isEmpty();
    }

    public int size() {
        return mUserBeanList.size();
    }

    public static class BlackListUserBean {
        /**
         * Starting the base at -1 makes the first column 0, so the columns run from 0 to 5 and
         * COLUMN_NUM comes to 6.
         */
        private static final int COLUMN_INDEX_BASE = -1;
        public static final int COLUMN_NAME_INDEX = COLUMN_INDEX_BASE + 1;
        public static final int COLUMN_NAME_FULL_NAME = COLUMN_INDEX_BASE + 2;
        public static final int COLUMN_NAME_IDENTITY_NUMBER = COLUMN_INDEX_BASE + 3;
        public static final int COLUMN_NAME_GENDER = COLUMN_INDEX_BASE + 4;

        public static final int COLUMN_NAME_NATIONALITY = COLUMN_INDEX_BASE + 5;
        public static final int COLUMN_INDEX_CREATE_TIME = COLUMN_INDEX_BASE + 6;
        public static final int COLUMN_NUM = COLUMN_INDEX_BASE + 7;

        private String index;
        private String name;
        private String identityNumber;
        private String gender;
        private String nationality;
        private String createTime;
        /**
         * Set by the reader to the folder holding the imported file; getColData does not export
         * it.
         */
        private String parentFileFolder;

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

        public void setName(String name) {
            this.name = name;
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
