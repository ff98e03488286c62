/*
 * Shows one filter option as a label with its icon drawn above the text, and shows the option's
 * selected flag on the label.
 */
package com.quanetia.android.module.data.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.model.FilterType;

public class FilterTypeViewHolder extends BaseViewHolder {
	public TextView mFilterTypeView;

	public FilterTypeViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initItemView(View itemView) {
		mFilterTypeView = (TextView) itemView.findViewById(R.id.tv_filter_type);
	}

	public void bind(FilterType item) {
		mFilterTypeView.setText(item.getTitle());
		Drawable icon = item.getIcon();
		// setCompoundDrawables draws with the drawable's own bounds, unlike the intrinsic-bounds
		// variant. Without these bounds the icon would get empty bounds and not appear. A null
		// icon throws here.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		mFilterTypeView.setCompoundDrawables(null, icon, null, null);
		mFilterTypeView.setSelected(item.isSelected());
	}

	@Override
	public void bindItemView(Context context, Object item, int position) {
	}
}
