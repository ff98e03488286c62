/*
 * Menu entry with the section id, which the adapter draws as a section row.
 */
package com.quanetia.android.app.bioid.navimenu;

public class NaviMenuSection extends NaviMenuItem {
    public NaviMenuSection() {
        super(NaviMenuItemList.NAVI_MENU_ITEM_SECTION,
                null, null,
                -1, 0);
    }
}
