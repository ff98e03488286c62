/*
 * Builds the fixed three-tab list for the main pager: event log, workbench and settings, each with
 * a label, selector icon and fragment. The event log fragment is looked up through the router by
 * path, while the other two are created directly.
 */
package com.quanetia.android.app.bioid.tabpage;

import android.content.Context;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.app.bioid.fragment.WorkbenchDelegateFragment;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.fragment.TransparentFragment;

import java.util.ArrayList;

public class TabPageItemList extends ArrayList<TabPageItem> {
    private static final long serialVersionUID = 4347129591734089571L;

    public static final int PAGE_ITEM_UNKNOWN = -1;
    /**
     * With a base of -1 the page ids run 0, 1, 2, matching the order create adds them, so an id
     * doubles as its tab position; PAGE_ITEM_UNKNOWN shares the value -1.
     */
    public static final int PAGE_ITEM_BASE = -1;
    public static final int PAGE_ITEM_EVENT_LOG = PAGE_ITEM_BASE + 1;
    public static final int PAGE_ITEM_WORKBENCH = PAGE_ITEM_BASE + 2;
    public static final int PAGE_ITEM_SETTINGS = PAGE_ITEM_BASE + 3;

    public static TabPageItemList create(Context context) {
        // Each call creates new fragment instances for the workbench and settings tabs.
        TabPageItemList itemList = new TabPageItemList();
        ZKFragment eventLogFragment = RouterManager.getInstance().findFragment("/data/fragment_event_log");
        // Fall back to an empty page when the event log module is absent
        if (eventLogFragment == null) {
            eventLogFragment = new TransparentFragment();
        }
        itemList.add(new TabPageItem(PAGE_ITEM_EVENT_LOG, R.string.zkbioid_event_log, R.drawable.zkbioid_tab_event_log_selector, eventLogFragment));
        itemList.add(new TabPageItem(PAGE_ITEM_WORKBENCH, R.string.zkbioid_workbench, R.drawable.zkbioid_tab_workbench_selector, WorkbenchDelegateFragment.newInstance()));
        itemList.add(new TabPageItem(PAGE_ITEM_SETTINGS, R.string.zkbioid_settings, R.drawable.zkbioid_tab_settings_selector, new SettingsFragment()));
        return itemList;
    }
}
