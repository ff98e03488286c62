/*
 * Pager adapter that serves a list of fragments as pages and builds a custom tab view for each one
 * from the fragment's icon and label. Page titles are not used, so the tabs rely on getTabView.
 * The page list can be replaced through setupPages.
 */
package com.quanetia.android.module.settings.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.module.settings.R;

import java.util.ArrayList;
import java.util.List;

public final class LicensePagerAdapter extends FragmentPagerAdapter {

    private LayoutInflater mLayoutInflater;
    private List<ZKFragment> mFragmentPages;

    public LicensePagerAdapter(Context context, FragmentManager fm, List<ZKFragment> fragments) {
        super(fm);
        mLayoutInflater = LayoutInflater.from(context);
        mFragmentPages = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mFragmentPages != null ? mFragmentPages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentPages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are always null; tab labels come from getTabView instead.
        return null;
    }

    public View getTabView(int position) {
        // Inflated without a parent, so the caller attaches it to the tab.
        View view = mLayoutInflater.inflate(R.layout.layout_navigation_tab_item, null);
        ImageView iconView = view.findViewById(R.id.tab_icon);
        TextView labelView = view.findViewById(R.id.tab_label);
        iconView.setImageDrawable(mFragmentPages.get(position).getIcon());
        labelView.setText(mFragmentPages.get(position).getLabel());
        return view;
    }

    /**
     * Replaces the contents of the held list in place, creating it first if the adapter was built
     * with null.
     */
    public void setupPages(List<ZKFragment> fragments) {
        if(mFragmentPages == null) {
            mFragmentPages = new ArrayList<>();
        }
        mFragmentPages.clear();
        mFragmentPages.addAll(fragments);
    }
}
