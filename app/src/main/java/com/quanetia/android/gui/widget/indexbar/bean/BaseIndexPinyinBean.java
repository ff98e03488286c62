package com.quanetia.android.gui.widget.indexbar.bean;

/**
 * An entry of a list indexed by the initial letters of its names. The index bar fills in the
 * pinyin and the index tag (A-Z, or # for anything else) of each entry.
 */
public abstract class BaseIndexPinyinBean {
    private String baseIndexPinyin;
    private String baseIndexTag;

    /**
     * @return the name the entry is indexed by
     */
    public abstract String getTarget();

    /**
     * @return false for an entry that keeps its place at the top and takes no part in the index
     */
    public abstract boolean isNeedToPinyin();

    /**
     * @return true when the entry shows the title of its index group above it
     */
    public abstract boolean isShowSuspension();

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getSuspensionTag() {
        return baseIndexTag;
    }
}
