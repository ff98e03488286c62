/*
 * Hosts two non-swipeable tab pages, current data and database backups, each fragment paired with
 * a presenter when built. onCreate inflates the layout, creates the adapter with no pages, then
 * loadPages and setupPages fill it, bind the tab strip with custom icon-and-label views and select
 * the remembered tab. The core service connection opened at the end of onCreate is closed in
 * onDestroy. On a configuration change handled in place, the page list is emptied and rebuilt, and
 * the adapter's generation counter keeps the new pages from reusing old fragments.
 */
package com.quanetia.android.module.data.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.widget.NonswipeableViewPager;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.fragment.BackupDbFragment;
import com.quanetia.android.module.data.fragment.CurrentDataFragment;
import com.quanetia.android.module.data.presenter.BackupDbPresenter;
import com.quanetia.android.module.data.presenter.CurrentDataPresenter;

import java.util.ArrayList;
import java.util.List;

public class DataManagementActivity extends ZKBioIdActivity {

    /**
     * Page indexes follow the order loadPages adds fragments; refreshBackupFragment depends on
     * backups being at index 1.
     */
    private static final int PAGE_ITEM_CURRENT_DATA = 0;
    private static final int PAGE_ITEM_BACKUP_DATA = 1;

    private TabLayout mTabLayout;
    private NonswipeableViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Tab to select after pages are set up; it stays 0 until a configuration change caches the
     * selected position, so the first launch opens current data.
     */
    private int mCurrentTab;

    private void initViews() {
        mViewPager = (NonswipeableViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        // The adapter starts with no pages (count 0) and gets its list in setupPages.
        mPagerAdapter = new MyPagerAdapter(this, getSupportFragmentManager(), null);
    }

    private List<ZKFragment> loadPages() {
        List<ZKFragment> pages = new ArrayList<>();

        CurrentDataFragment currentDataFragment = CurrentDataFragment.newInstance(this);
        // The presenter is built around the fragment and is not stored by this activity.
        new CurrentDataPresenter(currentDataFragment);

        pages.add(currentDataFragment);

        BackupDbFragment backupDbFragment = BackupDbFragment.newInstance(this);
        new BackupDbPresenter(backupDbFragment);

        pages.add(backupDbFragment);

        return pages;
    }

    private void setupPages() {
        final List<ZKFragment> fragmentPages = loadPages();
        // Pages must be on the adapter before it is attached, because getTabView below reads icons
        // and labels from the same list.
        mPagerAdapter.setPages(fragmentPages);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // setupWithViewPager creates one tab per page, so this loop covers both pages; the custom
        // views stand in for the null page titles.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
        }

        setDefaultTab();
    }

    private void setDefaultTab() {
        mTabLayout.getTabAt(mCurrentTab).select();
        // mCurrentTab must be below the tab count or getTabAt returns null; the custom view's
        // selected state is also set directly.
        mTabLayout.getTabAt(mCurrentTab).getCustomView().setSelected(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_activity_data_management);

        initViews();
        setupPages();
        // Opened after the pages exist and closed in onDestroy before super runs.
        connectToCoreService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the activity handles itself instead of being recreated; the
        // selected tab is cached first because clearing the pages drops the tab count to zero.
        super.onConfigurationChanged(newConfig);
        // cache the current selected tab index
        mCurrentTab = mTabLayout.getSelectedTabPosition();
        // clear current pages
        mPagerAdapter.setPages(null);
        // Notifying with an empty list lets the pager drop its current fragments before setupPages
        // attaches a fresh list.
        mPagerAdapter.notifyDataSetChanged();
        // reset pages
        setupPages();
    }

    @Override
    public void onDestroy() {
        disconnectFromCoreService();
        super.onDestroy();
    }

    /**
     * Valid only after setupPages. instantiateItem gives the fragment the pager shows, which after
     * the screen is rebuilt may not be the one in the page list.
     */
    public void refreshBackupFragment() {
        ((BackupDbFragment) mPagerAdapter.instantiateItem(mViewPager, PAGE_ITEM_BACKUP_DATA)).refresh();
    }

    private final class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Null until the first setPages; after that the same list object is cleared and refilled.
         */
        private List<ZKFragment> mFragmentPages;
        private LayoutInflater mLayoutInflater;
        /**
         * Incremented on every setPages call, the clearing one included; getItemId places it in
         * the high 32 bits so FragmentPagerAdapter, which finds existing fragments by id, does not
         * reuse one from an earlier list.
         */
        private int mPageGeneration;

        public MyPagerAdapter(Context context,
                              FragmentManager fragmentManager,
                              List<ZKFragment> pages) {
            super(fragmentManager);

            mLayoutInflater = LayoutInflater.from(context);
            mFragmentPages = pages;
        }

        @Override
        public int getCount() {
            return mFragmentPages == null ? 0 : mFragmentPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentPages.get(position);
        }

        /**
         * Example: generation 2, position 1 gives (2 << 32) | 1 = 8589934593. A configuration
         * change raises the generation by two, once for the clear and once for the new list.
         */
        @Override
        public long getItemId(int position) {
            // Each page list gets its own ids so fragments from an earlier list are not reused.
            return ((long) mPageGeneration << 32) | position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null; tab text comes from the custom views built in getTabView.
            return null;
        }

        public View getTabView(int position) {
            // Reads the page at this position, so setPages must already have supplied at least
            // position + 1 pages.
            View root = mLayoutInflater.inflate(R.layout.layout_navigation_tab_item, null);
            ImageView icon = (ImageView) root.findViewById(R.id.tab_icon);
            icon.setImageDrawable(mFragmentPages.get(position).getIcon());
            TextView label = (TextView) root.findViewById(R.id.tab_label);
            label.setText(mFragmentPages.get(position).getLabel());
            return root;
        }

        /**
         * Copies the given pages into the adapter's own list, and null leaves it empty; callers
         * must then call notifyDataSetChanged or set the adapter for the pager to see the change.
         */
        public void setPages(List<ZKFragment> pages) {
            if (mFragmentPages == null) {
                mFragmentPages = new ArrayList<>();
            }
            mFragmentPages.clear();
            mPageGeneration++;
            if (pages != null) {
                mFragmentPages.addAll(pages);
            }
        }
    }
}
