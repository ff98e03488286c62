/*
 * Shows the settings tab as a list of navigation menu entries, routes each tapped entry to a page
 * path, and keeps the personnel, blacklist and whitelist counts on the menu current. Counts are
 * read through CounterSource when message 0 reaches mUpdateHandler, then pushed to the adapter on
 * the UI thread. Message 0 is queued on resume, when the menu is rebuilt, and 500 ms after an
 * insert or delete on one of the three observed tables, with at most one pending at a time. The
 * menu is rebuilt only when the logged-in operator type differs from the cached one.
 */
package com.quanetia.android.app.bioid.tabpage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.app.bioid.navimenu.NaviMenuAdapter;
import com.quanetia.android.app.bioid.navimenu.NaviMenuItem;
import com.quanetia.android.app.bioid.navimenu.NaviMenuItemList;
import com.quanetia.android.app.bioid.provider.CounterSource;
import com.quanetia.android.app.bioid.utils.Utils;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.db.AbstractTableObserver;
import com.quanetia.android.db.TableFilter;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.util.HandlerThreadHelper;

public class SettingsFragment extends ZKFragment implements OnRecyclerViewItemClickListener {
    /**
     * Request code 100, used when opening app management and also advanced settings for a result.
     */
    public static final int REQUEST_CODE_APP_MANAGEMENT = 0x64;

    private NaviMenuAdapter mAdapter;
    private CounterSource mCounterSource;

    private Handler mUpdateHandler;

    private CounterChangedObserver mCounterChangedObserver;

    /**
     * Login operator type the current menu was built for; -1 means none yet, so the next
     * updateSettingItems call rebuilds the menu.
     */
    private int mCurrentOperatorType = -1;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zkbioid_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        if (tvToolbarTitle != null)
            tvToolbarTitle.setText(R.string.zkbioid_settings);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // 实例化适配器对象
        mAdapter = new NaviMenuAdapter(getContext(), NaviMenuItemList.create2(getContext()));
        mAdapter.setOnRecyclerViewItemClickListener(this);

        recyclerView.setAdapter(mAdapter);
        mCounterSource = new CounterSource(getContext());

        // Only message what 0 triggers a count refresh; every message is reported as handled.
        mUpdateHandler = HandlerThreadHelper.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    updateCounter();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queues a count refresh on each resume, unless one is already pending.
        beginUpdatingCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resetting the cached type forces updateSettingItems to rebuild the menu from the new
        // Context and reload the counts.
        mCurrentOperatorType = -1;
        updateSettingItems();
    }

    @Override
    protected void onUserVisibleHint() {
        // The observer is created once and reused across visible and hidden phases until
        // onDestroyView drops it.
        if (mCounterChangedObserver == null) {
            mCounterChangedObserver = new CounterChangedObserver();
        }
        mCounterChangedObserver.register(getContext());

        // Rebuilds the menu only if the login operator type changed since the last build.
        updateSettingItems();
    }

    @Override
    protected void onUserLeaveHint() {
        if (mCounterChangedObserver != null) {
            // Stops table change notifications and drops any pending count refresh while the
            // fragment is hidden.
            mCounterChangedObserver.unregister(getContext());
        }

        endUpdatingCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mUpdateHandler != null) {
            // quitSafely lets messages already due run and then stops the handler's looper;
            // nulling the field turns later begin/end calls and observer callbacks into no-ops.
            mUpdateHandler.getLooper().quitSafely();
            mUpdateHandler = null;
        }

        mCounterChangedObserver = null;
        mCounterSource = null;
        mCurrentOperatorType = -1;
    }

    @Override
    public void onItemClick(int position, Object obj, long id) {
        NaviMenuItem item = (NaviMenuItem) obj;
        // Each menu id maps to a router page path; ids not listed here are ignored.
        switch (item.getId()) {
            case NaviMenuItemList.NAVI_MENU_ITEM_PERSONNEL_MANAGEMENT: {
                RouterManager.getInstance().goPage("/personnel/activity_main");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_BLACKLIST: {
                RouterManager.getInstance().goPage("/personnel/activity_blacklist");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_WHITELIST: {
                RouterManager.getInstance().goPage("/personnel/activity_whitelist");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_DATA_MANAGEMENT: {
                RouterManager.getInstance().goPage("/data/activity_main");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_ACCOUNT_MANAGEMENT: {
                RouterManager.getInstance().goPage("/accounts/activity_main");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_PARAMETER_SETTINGS: {
                RouterManager.getInstance().goPage("/settings/activity_parameter_settings");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_DEVICE_MANAGEMENT: {
                RouterManager.getInstance().goPage("/settings/activity_device_management");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_REMOTE_SERVER: {
                RouterManager.getInstance().goPage("/settings/activity_remote_server");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_LICENSE_MANAGEMENT: {
                RouterManager.getInstance().goPage("/settings/activity_license_management");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_APP_MANAGEMENT: {
                // Opened for a result through the host activity with request code 100, unlike the
                // plain goPage entries.
                RouterManager.getInstance().goPageForResult(getActivity(), "/settings/activity_app_management", REQUEST_CODE_APP_MANAGEMENT, null, null);
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_ABOUT_US: {
                RouterManager.getInstance().goPage("/settings/activity_about_us");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_UPGRADE_APP: {
                RouterManager.getInstance().goPage("/upgrade/activity_main");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_ADVERTISEMENT: {
                RouterManager.getInstance().goPage("/advertise/activity_main");
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_ADVANCED_SETTINGS: {
                enterAdvanced();
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_EXIT_APP: {
                exitApp();
            }
            break;
            case NaviMenuItemList.NAVI_MENU_ITEM_VERIFICATION_MODE: {
                RouterManager.getInstance().goPage("/settings/activity_verification_mode");
            }
            break;
        }
    }

    /**
     * Runs on the update handler's looper: the three counts are queried there and only the adapter
     * update is posted to the UI thread. A null CounterSource, as after onDestroyView, skips the
     * refresh.
     */
    private void updateCounter() {
        if (mCounterSource != null) {
            final long personCounter = mCounterSource.getPersonCount();
            final long blacklistCounter = mCounterSource.getBlacklistCount();
            final long whitelistCounter = mCounterSource.getWhitelistCount();

            // The counts are captured in final locals so the Runnable can use them after this
            // method returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setCounter(personCounter, blacklistCounter, whitelistCounter);
                }
            });
        }
    }

    private void exitApp() {
        final ZKActivity activity = (ZKActivity) getActivity();
        // Nothing happens if the fragment is detached or its activity is already finishing.
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        Utils.showExitAppDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit runs only from this click listener, not when the dialog is shown.
                Utils.exitApp(activity);
            }
        }, null);
    }

    private void enterAdvanced() {
        final ZKActivity activity = (ZKActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        Utils.showEnterAdvancedDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterManager.getInstance().goPageForResult(getActivity(), "/settings/activity_advanced_settings", REQUEST_CODE_APP_MANAGEMENT, null, null);
            }
        }, null);
    }

    private void updateSettingItems() {
        // The menu from NaviMenuItemList.create2 is rebuilt only when this type differs from
        // mCurrentOperatorType: with cached -1 and type 2 it rebuilds and stores 2, and a second
        // call with 2 does nothing.
        int loginOperatorType = SettingManager.getDefault().getLoginOperatorType(getContext());
        if (mCurrentOperatorType != loginOperatorType) {
            mCurrentOperatorType = loginOperatorType;

            // Before onViewCreated the type is still stored, but onViewCreated builds the menu
            // from create2 anyway.
            if (mAdapter != null) {
                mAdapter.updateNaviMenuList(NaviMenuItemList.create2(getContext()));
                beginUpdatingCount();
            }
        }
    }

    public void beginUpdatingCount() {
        // At most one refresh message is queued; repeated calls while one is pending add nothing.
        if (mUpdateHandler != null && !mUpdateHandler.hasMessages(0)) {
            mUpdateHandler.sendEmptyMessage(0);
        }
    }

    public void endUpdatingCount() {
        if (mUpdateHandler != null) {
            // Removes both immediate and delayed refresh messages, including the 500 ms ones
            // queued by the observer.
            mUpdateHandler.removeMessages(0);
        }
    }

    /**
     * Watches the blacklist, whitelist and personnel tables, registered under "LOCAL", and turns
     * inserts and deletes into a delayed count refresh.
     */
    private class CounterChangedObserver extends AbstractTableObserver {
        private final TableFilterList mTableFilterList = new TableFilterList();

        public CounterChangedObserver() {
            mTableFilterList.add(new TableFilter("blacklist"));
            mTableFilterList.add(new TableFilter("whitelist"));
            mTableFilterList.add(new TableFilter("personnel"));
        }

        @Override
        public void onChange(String s, StmtType stmtType) {
            // Other statement types are ignored, since only inserts and deletes change the counts
            // shown.
            if (StmtType.DELETE == stmtType || StmtType.INSERT == stmtType) {
                if (mUpdateHandler != null && !mUpdateHandler.hasMessages(0)) {
                    // The 500 ms delay with the hasMessages check folds a burst of changes into
                    // one refresh: 50 inserts within 500 ms queue a single message.
                    mUpdateHandler.sendEmptyMessageDelayed(0, 0x1f4);
                }
            }
        }

        public void register(Context context) {
            // The filter list limits notifications to the three tables added in the constructor.
            registerTableObserver(context, "LOCAL", mTableFilterList);
        }

        public void unregister(Context context) {
            unregisterTableObserver(context);
        }
    }
}
