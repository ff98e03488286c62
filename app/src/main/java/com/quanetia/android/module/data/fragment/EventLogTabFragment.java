/*
 * Hosts the event-log pages under one toolbar and a tab strip, reached through the router path
 * declared on the class. The root view is inflated once and cached: every onCreateView returns it,
 * and onDestroyView detaches it from its old parent so it can be attached again. Pages are chosen
 * from device and app configuration. The toolbar's edit and delete actions and the navigation
 * button act on the page whose tab is selected. Visibility hints and resume state decide when the
 * menu is refreshed (onUserVisible) and when the first tab is reselected and every page's
 * resetState is called (onUserLeave).
 */
package com.quanetia.android.module.data.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.widget.NonswipeableViewPager;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.adapter.EventLogPagerAdapter;
import com.quanetia.android.module.data.model.EventLogType;

import java.util.ArrayList;
import java.util.List;

@Route (path = "/data/fragment_event_log")
public class EventLogTabFragment extends ZKBioIdFragment {
    private volatile Toolbar mToolbar;
    private TabLayout mTabLayout;
    private NonswipeableViewPager mViewPager;
    private EventLogPagerAdapter mPagerAdapter;

    // True while this fragment is marked visible by setUserVisibleHint. onResume requires it
    // before it refreshes the menu.
    private boolean mHasStarted = false;
    // Tracks resume and pause so that onResume refreshes only on a resume that follows a pause or
    // the first start.
    private boolean mResumed = false;

    private View mRootView;

    private static final int PAGE_ITEM_VERIFICATION_LOG = 0;
    private static final int PAGE_ITEM_CHECK_LOG = 1;

    // Both actions need delete permission. Without it a notice is shown and the click is not
    // consumed. Edit and delete are passed to the selected page, and they are consumed even when
    // no page is selected.
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!isDeletable()) {
                showNoPermission();
                return false;
            }
            int id = item.getItemId();
            if (R.id.action_edit == id) {
                if (getCurrentFragment() != null) {
                    getCurrentFragment().performEdit();
                }
                return true;
            } else if (R.id.action_delete == id) {
                if (getCurrentFragment() != null) {
                    getCurrentFragment().performDelete();
                }
                return true;
            }
            return false;
        }
    };

    // Only a change from visible to hidden triggers onUserLeave. Becoming visible just marks the
    // fragment started, and onResume does the rest.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHasStarted = true;
        } else if (mHasStarted) {
            mHasStarted = false;
            onUserLeave();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates and wires everything only the first time. Later calls reuse mRootView with its
        // pages and their state.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.data_fragment_event_log_tab, container, false);
            initViews(mRootView);
            setupPages();
            setDefaultTab();
        }

        return mRootView;
    }

    private void setupToolbar(View layout) {
        mToolbar = layout.findViewById(R.id.toolbar);
        // Clears any existing items before inflating the menu so they are not added twice.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.data_event_log);
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        View navigation = mToolbar.findViewById(R.id.toolbar_navigation);
        expandViewTouchDelegate(navigation, 8, 8, 8, 8);
        // The navigation button acts as Back for the selected page and ignores the returned value.
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentFragment() != null) {
                    getCurrentFragment().onBackPressed();
                }
            }
        });

        TextView toolbarTitle = layout.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.data_event_log);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the operator type from the stored login on every resume.
        setCurrentOperatorType(SettingManager.getDefault().getLoginOperatorType(getContext()));

        // The menu is refreshed only if the fragment is marked visible and this is a new resume,
        // not a repeated onResume without a pause in between.
        if (mHasStarted && !mResumed) {
            onUserVisible();
        }

        mResumed = true;
    }

    @Override
    public void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cached root view must leave its old parent before onCreateView returns it again,
        // because Android rejects adding a view that already has a parent.
        if (mRootView != null){
            ViewGroup parent = (ViewGroup)mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHasStarted = false;
        mResumed = false;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    private void initViews(View view) {
        setupToolbar(view);
        mViewPager = (NonswipeableViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The adapter starts with an empty page list, which setupPages fills in.
        mPagerAdapter = new EventLogPagerAdapter(getContext(), getChildFragmentManager(),
                new ArrayList<>());
    }

    // Returns the page of the selected tab. It returns null before the views exist, when no tab is
    // selected (position -1), or when the position is past the last tab.
    private EventLogFragment getCurrentFragment() {
        if (mTabLayout == null) {
            return null;
        }
        int position = mTabLayout.getSelectedTabPosition();
        if (position < 0 || position > mTabLayout.getTabCount() - 1) {
            return null;
        }
        return (EventLogFragment) mPagerAdapter.getItem(position);
    }

    // The verification page is added when fingerprint or face identification is enabled, and the
    // ID check page when the ID reader feature is supported. Either or both may be absent, so the
    // list can be empty.
    private List<ZKFragment> loadPages() {
        List<ZKFragment> pages = new ArrayList<>();
        DeviceConfig deviceConfig = DeviceConfig.getDefault();
        if (deviceConfig.isFingerprintIdentificationEnabled(getContext())
                || deviceConfig.isFaceIdentificationEnabled(getContext())) {
            pages.add(EventLogFragment.newInstance(getContext(), EventLogType.VERIFICATION_LOG,
                    getString(R.string.data_verification_log)));
        }

        if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
            pages.add(EventLogFragment.newInstance(getContext(), EventLogType.ID_VERIFY_LOG,
                    getString(R.string.data_id_check_log)));
        }

        return pages;
    }

    private void setupPages() {
        List<ZKFragment> pages = loadPages();

        mPagerAdapter.setPages(pages);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Tabs are created by setupWithViewPager, so their custom views can only be set after that
        // call.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
        }
    }

    // Selects the first tab and marks its custom view selected when there is at least one tab, and
    // hides the strip when there are fewer than two. Example: with only face identification
    // enabled there is one page, shown with no tab strip. With no pages, nothing is selected and
    // the strip is still hidden.
    private void setDefaultTab() {
        int tabCount = mTabLayout.getTabCount();
        if (tabCount > 0) {
            mTabLayout.getTabAt(PAGE_ITEM_VERIFICATION_LOG).select();
            mTabLayout.getTabAt(PAGE_ITEM_VERIFICATION_LOG).getCustomView().setSelected(true);
        }

        if (tabCount < 2) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    public void onUserVisible() {
        // Failures are printed and swallowed, so a visibility change cannot crash the host.
        try {
            updateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUserLeave() {
        try {
            // Goes back to the first tab, then calls resetState on every page.
            setDefaultTab();

            if (mTabLayout != null) {
                int tabCount = mTabLayout.getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    EventLogFragment fragment = (EventLogFragment) mPagerAdapter.getItem(i);
                    fragment.resetState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs on the UI thread. Edit is visible only when deletion is allowed and the selected page
    // is not in delete mode, and delete only when it is, so at most one of them shows. An item is
    // left unchanged when no page is selected.
    public void updateOptionsMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Menu menu = mToolbar.getMenu();

                MenuItem editMenuItem = menu.findItem(R.id.action_edit);
                if (editMenuItem != null && getCurrentFragment() != null) {
                    editMenuItem.setVisible(isDeletable() && !getCurrentFragment().isInDeleteMode());
                }
                MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
                if (deleteMenuItem != null && getCurrentFragment() != null) {
                    deleteMenuItem.setVisible(isDeletable() && getCurrentFragment().isInDeleteMode());
                }
            }
        });
    }

    // Runs on the UI thread. Shows the navigation button in selection mode and hides it otherwise.
    public void updateNaviButtonState(final boolean selectionMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View navigation = mToolbar.findViewById(R.id.toolbar_navigation);
                if (navigation != null) {
                    navigation.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public boolean hasStarted() {
        return mHasStarted;
    }
}
