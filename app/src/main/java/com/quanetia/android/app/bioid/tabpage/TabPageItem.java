/*
 * Holds one tab's id, label string resource, icon drawable resource and the fragment shown as its
 * page; every field can be replaced through a setter.
 */
package com.quanetia.android.app.bioid.tabpage;

import android.support.v4.app.Fragment;

public class TabPageItem {
    private int id;
    private int labelRes;
    private int iconRes;
    private Fragment page;

    /**
     * The resource ids are stored unresolved; TabPageAdapter resolves them when it inflates the
     * tab view.
     */
    public TabPageItem(int id, int labelRes, int iconRes, Fragment page) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.page = page;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Fragment getPage() {
        return page;
    }

    public void setPage(Fragment page) {
        this.page = page;
    }
}
