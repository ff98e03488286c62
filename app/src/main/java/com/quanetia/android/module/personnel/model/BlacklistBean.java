/*
 * Wraps a Blacklist entry for an indexed, pinyin-sorted list, adding a selection flag and a top
 * flag. The top flag switches off pinyin conversion and the suspension header for that item, and
 * getTarget supplies the entry's name as the text to index.
 */
package com.quanetia.android.module.personnel.model;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.widget.indexbar.bean.BaseIndexPinyinBean;

public class BlacklistBean extends BaseIndexPinyinBean {

    private boolean selected;
    private Blacklist blacklist;
    private boolean isTop;

    public BlacklistBean() {
    }

    public BlacklistBean(Blacklist blacklist) {
        this.blacklist = blacklist;
    }

    public Blacklist getBlacklist() {
        return blacklist;
    }

    /**
     * Returns this so calls can be chained, as in new
     * BlacklistBean().setBlacklist(b).setTop(true).
     */
    public BlacklistBean setBlacklist(Blacklist blacklist) {
        this.blacklist = blacklist;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public BlacklistBean setTop(boolean top) {
        isTop = top;
        return this;
    }

    @Override
    public String getTarget() {
        // Returns "" when no Blacklist is set, so a bean from the no-argument constructor still
        // gives a non-null target.
        return blacklist != null ? blacklist.getName() : "";
    }

    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
