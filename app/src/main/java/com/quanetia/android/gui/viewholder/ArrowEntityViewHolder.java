package com.quanetia.android.gui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.R;

/**
 * Holder for a list row with an icon, a title, a summary, an arrow and a divider
 * (layout item_arrow_entity).
 */
public class ArrowEntityViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView summary;
    public View divider;

    public ArrowEntityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView(View itemView) {
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        summary = itemView.findViewById(R.id.summary);
        divider = itemView.findViewById(R.id.divider);
    }

    @Override
    public void bindItemView(Context context, Object value, int position) {
    }
}
