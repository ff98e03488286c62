/*
 * Backs a fragment pager with a list of TabPageItem entries: each position yields that item's
 * fragment, and getTabView builds a custom tab view from the same item's icon and label resources.
 */
package com.quanetia.android.app.bioid.tabpage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.app.bioid.R;

import java.util.ArrayList;
import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter {
    // 布局渲染导出
    private LayoutInflater mLayoutInflater;

    // 选项卡节点列表
    private List<TabPageItem> mFragmentPages;

    // 实例化对象
    public TabPageAdapter(Context context, FragmentManager fm, List<TabPageItem> pageList) {
        super(fm);

        mLayoutInflater = LayoutInflater.from(context);
        // Kept by reference, not copied, so setFragmentPages later clears and refills the caller's
        // own list.
        mFragmentPages = pageList;
    }

    // 获取 Fragment 对象实例
    @Override
    public Fragment getItem(int position) {
        return mFragmentPages.get(position).getPage();
    }

    // 获取选项卡数量
    @Override
    public int getCount() {
        // A null list gives zero pages; getItem and getTabView assume the list is set.
        return mFragmentPages != null ? mFragmentPages.size() : 0;
    }

    // 获取选项卡视图
    public View getTabView(int position) {
        // 选项卡渲染
        View tab = mLayoutInflater.inflate(R.layout.zkbioid_item_tab_page, null);
        ImageView imgIcon = (ImageView) tab.findViewById(R.id.tab_icon);
        imgIcon.setImageResource(mFragmentPages.get(position).getIconRes());
        TextView tvLabel = (TextView) tab.findViewById(R.id.tab_label);
        tvLabel.setText(mFragmentPages.get(position).getLabelRes());
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text title; tab labels come from getTabView instead.
        return null;
    }

    public void setFragmentPages(List<TabPageItem> pages) {
        if (mFragmentPages == null) {
            mFragmentPages = new ArrayList<TabPageItem>();
        }
        // Passing the held list itself returns early, because clear() would otherwise empty it
        // before addAll copies from it.
        if (pages == mFragmentPages)
            return;
        // This method does not call notifyDataSetChanged.
        mFragmentPages.clear();
        if (pages != null)
            mFragmentPages.addAll(pages);
    }
}
