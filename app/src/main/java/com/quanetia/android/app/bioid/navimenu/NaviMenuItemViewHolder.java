/*
 * Holds the icon, title and divider views of one navigation menu row, which initItemView finds by
 * id inside the given row view and keeps in public fields.
 */
package com.quanetia.android.app.bioid.navimenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.gui.viewholder.BaseViewHolder;

/**
 * Holder for a navigation menu row with an icon, a title and a divider.
 */
public class NaviMenuItemViewHolder extends BaseViewHolder<NaviMenuItem> {

    /**
     * Each of these three fields is set by initItemView, and stays null before it runs or if the
     * row layout lacks that id.
     */
    public ImageView icon;
    public TextView title;
    public View divider;

    public NaviMenuItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView(View item) {
        icon = item.findViewById(R.id.icon);
        title = item.findViewById(R.id.title);
        divider = item.findViewById(R.id.divider);
    }

    @Override
    public void bindItemView(Context context, NaviMenuItem item, int position) {
    }
}
