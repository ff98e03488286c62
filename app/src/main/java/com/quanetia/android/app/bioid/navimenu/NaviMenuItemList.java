/*
 * Builds the two navigation menus as ordered lists of NaviMenuItem entries and defines the integer
 * ids that the adapter, the fragment and the counters match on. create gives a fixed order that
 * ends with a section row before logout. create2 drops the event log, may add advertisement, and
 * ends with entries chosen by the logged-in operator's edit privilege. Personnel, whitelist,
 * blacklist and advertisement entries appear only when device or app config enables them, so no id
 * has a fixed index. Each call reads the config at that moment and returns a new list.
 */
package com.quanetia.android.app.bioid.navimenu;

import android.content.Context;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.PrivilegeConfig;
import com.quanetia.android.common.config.SettingManager;

import java.util.ArrayList;

public class NaviMenuItemList extends ArrayList<NaviMenuItem> {
    /**
     * ArrayList is Serializable, so this pins the serialized form's version for this subclass.
     */
    private static final long serialVersionUID = -373599389665157284L;

    /**
     * The adapter treats any entry with id -1 as a section row; BASE shares that value, so an item
     * built with BASE would also be drawn as a section.
     */
    public static final int NAVI_MENU_ITEM_SECTION = -1;
    public static final int NAVI_MENU_ITEM_BASE = -1;
    /**
     * Ids tag entries independently of their list position; setCounter and the fragment match on
     * these values rather than on indices.
     */
    public static final int NAVI_MENU_ITEM_EVENT_LOG = 0;
    public static final int NAVI_MENU_ITEM_PERSONNEL_MANAGEMENT = 1;
    public static final int NAVI_MENU_ITEM_BLACKLIST = 2;
    public static final int NAVI_MENU_ITEM_DATA_MANAGEMENT = 3;
    public static final int NAVI_MENU_ITEM_ACCOUNT_MANAGEMENT = 4;
    public static final int NAVI_MENU_ITEM_REMOTE_SERVER = 5;
    public static final int NAVI_MENU_ITEM_LICENSE_MANAGEMENT = 6;
    public static final int NAVI_MENU_ITEM_SETTINGS = 7;
    public static final int NAVI_MENU_ITEM_ABOUT_US = 8;
    public static final int NAVI_MENU_ITEM_LOGOUT = 9;
    public static final int NAVI_MENU_ITEM_PARAMETER_SETTINGS = 10;
    public static final int NAVI_MENU_ITEM_DEVICE_MANAGEMENT = 11;
    public static final int NAVI_MENU_ITEM_APP_MANAGEMENT = 12;
    public static final int NAVI_MENU_ITEM_EXIT_APP = 13;
    public static final int NAVI_MENU_ITEM_UPGRADE_APP = 14;
    public static final int NAVI_MENU_ITEM_ADVERTISEMENT = 15;
    public static final int NAVI_MENU_ITEM_WHITELIST = 16;
    public static final int NAVI_MENU_ITEM_VERIFICATION_MODE = 17;
    public static final int NAVI_MENU_ITEM_ADVANCED_SETTINGS = 18;

    /**
     * Builds the full menu. With every option off it has 11 entries (event log, data, account,
     * remote server, license, verification mode, advanced settings, upgrade, about, section,
     * logout). With fingerprint or face, the ID reader and the whitelist all on, it has 14.
     */
    public static NaviMenuItemList create(Context context) {
        //event log
        NaviMenuItemList navimenuItemList = new NaviMenuItemList();
        NaviMenuItem navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_EVENT_LOG,
                context.getString(R.string.zkbioid_event_log), null,
                R.drawable.zkbioid_ic_event_log,
                0);
        navimenuItemList.add(navimenuItem);

        // Personnel management needs at least one of fingerprint or face identification enabled.
        if (DeviceConfig.getDefault().isFingerprintIdentificationEnabled(context)
                || DeviceConfig.getDefault().isFaceIdentificationEnabled(context)){
            //personnel management
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_PERSONNEL_MANAGEMENT,
                    context.getString(R.string.zkbioid_user_management), null,
                    R.drawable.zkbioid_ic_user_management,
                    0);
            navimenuItemList.add(navimenuItem);
        }
        
        // Both list entries need the ID reader feature, and the whitelist also needs its own
        // device flag, so blacklist can appear without whitelist but not the reverse.
        if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
        	//white list
            if (DeviceConfig.getDefault().isWhitelistEnabled(context)) {
                navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_WHITELIST,
                        context.getString(R.string.zkbioid_whitelist), null,
                        R.drawable.zkbioid_ic_whitelist,
                        0);
                navimenuItemList.add(navimenuItem);
            }

            //black list
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_BLACKLIST,
                    context.getString(R.string.zkbioid_blacklist), null,
                    R.drawable.zkbioid_ic_blacklist,
                    0);
            // Blacklist is added after whitelist, so when both are present whitelist is listed
            // first.
            navimenuItemList.add(navimenuItem);
		}

        //data management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_DATA_MANAGEMENT,
                context.getString(R.string.zkbioid_verification_data), null,
                R.drawable.zkbioid_ic_data,
                0);
        // Entries from here down to about are added in every case.
        navimenuItemList.add(navimenuItem);

        //account management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ACCOUNT_MANAGEMENT,
                context.getString(R.string.zkbioid_account_management), null,
                R.drawable.zkbioid_ic_accounts,
                0);
        navimenuItemList.add(navimenuItem);

        //remote server
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_REMOTE_SERVER,
                context.getString(R.string.zkbioid_remote_server), null,
                R.drawable.zkbioid_ic_remote_server,
                0);
        navimenuItemList.add(navimenuItem);

        //licence management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_LICENSE_MANAGEMENT,
                context.getString(R.string.zkbioid_license_management), null,
                R.drawable.zkbioid_ic_license,
                0);
        navimenuItemList.add(navimenuItem);

        //verification mode
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_VERIFICATION_MODE,
                context.getString(R.string.zkbioid_verification_mode), null,
                R.drawable.zkbioid_ic_verification_mode,
                0);
        navimenuItemList.add(navimenuItem);

        //advanced settings
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ADVANCED_SETTINGS,
                context.getString(R.string.zkbioid_advanced_settings), null,
                R.drawable.zkbioid_ic_parameters,
                0);
        navimenuItemList.add(navimenuItem);

        //upgrade app
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_UPGRADE_APP,
                context.getString(R.string.zkbioid_upgrade_app), null,
                R.drawable.zkbioid_ic_upgrade,
                0);
        navimenuItemList.add(navimenuItem);

        //about us
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ABOUT_US,
                context.getString(R.string.zkbioid_about_us), null,
                R.drawable.zkbioid_ic_about_us,
                0);
        navimenuItemList.add(navimenuItem);

        //divider
        navimenuItem = new NaviMenuSection();
        navimenuItemList.add(navimenuItem);

        //logout
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_LOGOUT,
				context.getString(R.string.zkbioid_logout), null,
				R.drawable.zkbioid_ic_logout,
				0, false);
		navimenuItemList.add(navimenuItem);

        return navimenuItemList;
    }

    /**
     * Builds the menu list whose tail entries depend on the logged-in operator's permission.
     */
    public static NaviMenuItemList create2(Context context) {
    	// Starts at data management with no event log entry; personnel follows the same
    	// fingerprint-or-face rule as in create.
    	NaviMenuItemList navimenuItemList = new NaviMenuItemList();
        NaviMenuItem navimenuItem;

        //data management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_DATA_MANAGEMENT,
                context.getString(R.string.zkbioid_verification_data), null,
                R.drawable.zkbioid_ic_data,
                0);
        navimenuItemList.add(navimenuItem);

        if (DeviceConfig.getDefault().isFingerprintIdentificationEnabled(context)
                || DeviceConfig.getDefault().isFaceIdentificationEnabled(context)){
            //personnel management
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_PERSONNEL_MANAGEMENT,
                    context.getString(R.string.zkbioid_user_management), null,
                    R.drawable.zkbioid_ic_user_management,
                    0);
            navimenuItemList.add(navimenuItem);
        }

        // Same gating as in create: whitelist under its own flag, blacklist under the ID reader
        // feature alone.
        if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
            //white list
            if (DeviceConfig.getDefault().isWhitelistEnabled(context)) {
                navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_WHITELIST,
                        context.getString(R.string.zkbioid_whitelist), null,
                        R.drawable.zkbioid_ic_whitelist,
                        0);
                navimenuItemList.add(navimenuItem);
            }

            //black list
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_BLACKLIST,
                    context.getString(R.string.zkbioid_blacklist), null,
                    R.drawable.zkbioid_ic_blacklist,
                    0);
            navimenuItemList.add(navimenuItem);
        }

        //account management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ACCOUNT_MANAGEMENT,
                context.getString(R.string.zkbioid_account_management), null,
                R.drawable.zkbioid_ic_accounts,
                0);
        navimenuItemList.add(navimenuItem);

        //advertisement management
        if (DeviceConfig.getDefault().isAdvertisementEnabled(context)) {
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ADVERTISEMENT,
                    context.getString(R.string.zkbioid_advertisement), null,
                    R.drawable.zkbioid_ic_advertisement,
                    0);
            navimenuItemList.add(navimenuItem);
        }

        //remote server
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_REMOTE_SERVER,
                context.getString(R.string.zkbioid_remote_server), null,
                R.drawable.zkbioid_ic_remote_server,
                0);
        navimenuItemList.add(navimenuItem);

        //licence management
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_LICENSE_MANAGEMENT,
                context.getString(R.string.zkbioid_license_management), null,
                R.drawable.zkbioid_ic_license,
                0);
        navimenuItemList.add(navimenuItem);

        //verification mode
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_VERIFICATION_MODE,
                context.getString(R.string.zkbioid_verification_mode), null,
                R.drawable.zkbioid_ic_verification_mode,
                0);
        navimenuItemList.add(navimenuItem);

        //advanced settings
        navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ADVANCED_SETTINGS,
                context.getString(R.string.zkbioid_advanced_settings), null,
                R.drawable.zkbioid_ic_parameters,
                0);
        navimenuItemList.add(navimenuItem);

        //with the permission, add the upgrade app and exit app entries
        boolean hasPermission = PrivilegeConfig.hasPermission(
                SettingManager.getDefault().getLoginOperatorType(context)
                , PrivilegeConfig.PRIVILEGE_EDIT);
        // With edit privilege the tail is upgrade, about, section, exit app; without it, it is a
        // section and then about, with no upgrade or exit entry. For example, all features on plus
        // the privilege gives 14 entries, while all off without it gives 8.
        if (hasPermission) {
            //upgrade app
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_UPGRADE_APP,
                    context.getString(R.string.zkbioid_upgrade_app), null,
                    R.drawable.zkbioid_ic_upgrade,
                    0);
            navimenuItemList.add(navimenuItem);

            //about us
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ABOUT_US,
                    context.getString(R.string.zkbioid_about_us), null,
                    R.drawable.zkbioid_ic_about_us,
                    0);
            navimenuItemList.add(navimenuItem);

            //divider
            navimenuItem = new NaviMenuSection();
            navimenuItemList.add(navimenuItem);

            // Exit app stands where logout stands in create; neither branch of create2 adds a
            // logout entry.
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_EXIT_APP,
                    context.getString(R.string.zkbioid_exit_app), null,
                    R.drawable.zkbioid_ic_exit_app,
                    0, false);
            navimenuItemList.add(navimenuItem);
        } else {
            //divider
            navimenuItem = new NaviMenuSection();
            navimenuItemList.add(navimenuItem);

            // About closes this list, so it is built with the six-argument form, like the other
            // closing entries.
            navimenuItem = new NaviMenuItem(NAVI_MENU_ITEM_ABOUT_US,
                    context.getString(R.string.zkbioid_about_us), null,
                    R.drawable.zkbioid_ic_about_us,
                    0, false);
            navimenuItemList.add(navimenuItem);
        }

        return navimenuItemList;
    }
}
