package com.quanetia.android.module.personnel.model;

import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.widget.indexbar.bean.BaseIndexPinyinBean;

/**
 * Entry for the pinyin-indexed whitelist list. Besides the selection it carries whether the
 * entry has expired (used up or outside its date range).
 */
public class WhitelistBean extends BaseIndexPinyinBean {

    private boolean selected;
    private boolean expired;
    private Whitelist whitelist;

    public WhitelistBean(Whitelist whitelist) {
        this.whitelist = whitelist;
    }

    public Whitelist getWhitelist() {
        return whitelist;
    }

    @Override
    public String getTarget() {
        return whitelist != null ? whitelist.getName() : "";
    }

    @Override
    public boolean isNeedToPinyin() {
        return true;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
