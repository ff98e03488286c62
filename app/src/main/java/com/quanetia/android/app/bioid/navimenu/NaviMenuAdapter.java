/*
 * Feeds a RecyclerView from a NaviMenuItemList, drawing entries with the section id as section
 * rows and all others as menu rows with icon, title, optional counter badge and divider. Clicks on
 * menu rows go to one optional OnRecyclerViewItemClickListener together with the bound entry and
 * its current adapter position. setCounter and updateNaviMenuList change the held list in place
 * and then notify the view. The constructor keeps the caller's list object itself, so edits made
 * to it from outside only show after some notify call.
 */
package com.quanetia.android.app.bioid.navimenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.viewholder.SectionViewHolder;

public class NaviMenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View types returned by getItemViewType; only SECTION gets the section layout, and any other
     * value gets the menu-item layout.
     */
    private static final int ITEM_TYPE_SECTION = 0;
    private static final int ITEM_TYPE_SETTING = 1;

    private final LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
    private NaviMenuItemList mNaviMenuItemList;

    public NaviMenuAdapter(Context context, NaviMenuItemList list) {
        mInflater = LayoutInflater.from(context);
        mNaviMenuItemList = list;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_SECTION) {
            View view = mInflater.inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(view);
        }
        View view = mInflater.inflate(R.layout.item_navi_menu, parent, false);
        return new NaviMenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Section rows carry nothing to bind, so they get no title, icon, divider or click
        // listener.
        if (!(holder instanceof NaviMenuItemViewHolder)) {
            return;
        }

        final NaviMenuItem item = mNaviMenuItemList.get(position);
        final NaviMenuItemViewHolder settingItemViewHolder = (NaviMenuItemViewHolder) holder;
        settingItemViewHolder.setValue(item);
        settingItemViewHolder.icon.setImageResource(item.getIconRes());

        // A positive counter turns the title into a spanned string with a grey badge; a counter of
        // zero or below shows the plain title.
        if (item.getCounter() > 0) {
            settingItemViewHolder.title.setText(formatCounter(item));
        } else {
            settingItemViewHolder.title.setText(item.getTitle());
        }

        settingItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickListener != null) {
                    // The position is read at click time because the one captured at bind time can
                    // be stale after inserts or removals; the same value is passed as both
                    // position and id.
                    int position = holder.getAdapterPosition();
                    mOnRecyclerViewItemClickListener.onItemClick(position, item, position);
                }
            }
        });
        // The last row never shows a divider, whatever its item's divider flag says.
        if (position == getItemCount()-1) {
            settingItemViewHolder.divider.setVisibility(View.INVISIBLE);
            return;
        }
        settingItemViewHolder.divider.setVisibility(item.isDividerVisible() ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mNaviMenuItemList != null ? mNaviMenuItemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        final NaviMenuItem item = mNaviMenuItemList.get(position);
        return item.getId() == NaviMenuItemList.NAVI_MENU_ITEM_SECTION ?
                ITEM_TYPE_SECTION : ITEM_TYPE_SETTING;
    }

    /**
     * Each entry is checked against all three ids, and only an entry whose counter actually
     * differs is updated and redrawn, so repeated calls with the same values trigger no refresh;
     * ids absent from the list are simply skipped.
     */
    public void setCounter(long countPersonnel, long countBlacklist, long countWhitelist) {
        if (mNaviMenuItemList == null) {
            return;
        }

        int size = mNaviMenuItemList.size();
        for (int i = 0; i < size; i++) {
            NaviMenuItem item = mNaviMenuItemList.get(i);
            if (item.getId() == NaviMenuItemList.NAVI_MENU_ITEM_PERSONNEL_MANAGEMENT
                    && item.getCounter() != countPersonnel) {
                item.setCounter(countPersonnel);
                mNaviMenuItemList.set(i, item);
                notifyItemChanged(i);
            }

            if (item.getId() == NaviMenuItemList.NAVI_MENU_ITEM_BLACKLIST
                    && item.getCounter() != countBlacklist) {
                item.setCounter(countBlacklist);
                mNaviMenuItemList.set(i, item);
                notifyItemChanged(i);
            }
            if (item.getId() == NaviMenuItemList.NAVI_MENU_ITEM_WHITELIST
                    && item.getCounter() != countWhitelist) {
                item.setCounter(countWhitelist);
                mNaviMenuItemList.set(i, item);
                notifyItemChanged(i);
            }
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnRecyclerViewItemClickListener = listener;
    }

    /**
     * Copies into the adapter's own list instead of keeping the argument; when the argument is
     * that same list the clear is skipped, since clearing first would empty the source before
     * addAll. A null argument leaves an empty menu.
     */
    public void updateNaviMenuList(NaviMenuItemList list) {
        if (mNaviMenuItemList == null) {
            mNaviMenuItemList = new NaviMenuItemList();
        }
        if (list != mNaviMenuItemList) {
            mNaviMenuItemList.clear();
            if (list != null) {
                mNaviMenuItemList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends three spaces, the counter and one space, then colours the last counter.length()+2
     * characters; for title "Users" and counter 12 the text is "Users   12 " (11 chars), and both
     * spans cover indices 7 to 11, the string " 12 ".
     */
    private SpannableString formatCounter(NaviMenuItem item) {
        String title = item.getTitle().toString();
        String counter = Long.toString(item.getCounter());
        String result = title + "   " + counter + " ";
        SpannableString span = new SpannableString(result);
        span.setSpan(new BackgroundColorSpan(Color.LTGRAY),
                    result.length() - (counter.length() + 2),
                    result.length(), 0);

        span.setSpan(new ForegroundColorSpan(Color.WHITE),
                result.length() - (counter.length() + 2),
                result.length(), 0);
        return span;
    }
}
