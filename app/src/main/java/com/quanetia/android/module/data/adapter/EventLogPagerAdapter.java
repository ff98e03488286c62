/*
 * Serves a fixed list of fragment pages to a ViewPager, with one custom tab view per page showing
 * only that page's label. getPageTitle returns null, so tab text comes from getTabView alone.
 * setPages copies the given pages into the held list and does not notify the pager itself.
 */
package com.quanetia.android.module.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.module.data.R;

import java.util.ArrayList;
import java.util.List;

public class EventLogPagerAdapter extends FragmentPagerAdapter {

    private LayoutInflater mLayoutInflater;
    private List<ZKFragment> mFragmentPages;

    public EventLogPagerAdapter(Context context, FragmentManager fm, List<ZKFragment> fragmentPages) {
        super(fm);
        mLayoutInflater = LayoutInflater.from(context);
        mFragmentPages = fragmentPages;
    }

    @Override
    public int getCount() {
        return mFragmentPages != null ? mFragmentPages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentPages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public View getTabView(int position) {
        // The inflated view has no parent, and its icon is hidden so only the label from the
        // fragment at this position is shown.
        View tabView = mLayoutInflater.inflate(R.layout.layout_navigation_tab_item, null);
        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        tabIcon.setVisibility(View.GONE);
        TextView tabLabel = (TextView) tabView.findViewById(R.id.tab_label);
        tabLabel.setText(mFragmentPages.get(position).getLabel());
        return tabView;
    }

    /**
     * Keeps the same list object and clears it before copying, so a null argument leaves the pager
     * with zero pages.
     */
    public void setPages(List<ZKFragment> fragmentPages) {
        if (mFragmentPages == null) {
            mFragmentPages = new ArrayList<>();
        }
        mFragmentPages.clear();

        if (fragmentPages != null) {
            mFragmentPages.addAll(fragmentPages);
        }
    }

}
