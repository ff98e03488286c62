/*
 * Holds the views of one event log row: time and date labels, a round picture, top and bottom
 * timeline images, name, gender and status labels, a swipe layout with a delete label, and a
 * selection marker. initItemView finds each view by id. bindItemView does nothing, so callers fill
 * the public fields directly. setSelected switches the whole row between selected and unselected
 * in one call.
 */
package com.quanetia.android.module.data.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.data.R;

public class EventLogViewHolder extends BaseViewHolder {
	public TextView tvTime;
	public TextView tvDate;
	public CircleImageView ivPicture;
	public ImageView ivTopTimeLine;
	public ImageView ivBottomTimeLine;
	public TextView tvName;
	public TextView tvGender;
	public TextView tvStatus;
	public SwipeDragLayout sdlView;
	public ImageView ivSelect;
	public LinearLayout llyInfoView;
	public TextView tvDelete;
	public LinearLayout llyPanel;
	/**
	 * Starts false. No code in this class reads or writes it.
	 */
	public boolean mConfirmDeletion = false;

	public EventLogViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void initItemView(View itemView) {
		tvTime = (TextView) itemView.findViewById(R.id.tv_time);
		tvDate = (TextView) itemView.findViewById(R.id.tv_date);
		ivPicture = (CircleImageView) itemView.findViewById(R.id.iv_picture);
		ivTopTimeLine = (ImageView) itemView.findViewById(R.id.iv_time_line_top);
		ivBottomTimeLine = (ImageView) itemView.findViewById(R.id.iv_time_line_bottom);
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvGender = (TextView) itemView.findViewById(R.id.tv_gender);
		tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
		sdlView = (SwipeDragLayout) itemView.findViewById(R.id.sdl_view);
		ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
		llyInfoView = (LinearLayout) itemView.findViewById(R.id.lly_event_log_info);
		tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
		llyPanel = (LinearLayout) itemView.findViewById(R.id.lly_event_log_info_panel);
	}

	@Override
	public void bindItemView(Context context, Object item, int position) {
	}

	/**
	 * initItemView must have run first, because every line here dereferences a field it assigns.
	 * The flag feeds each view's selected state so that state-based drawables and colours can
	 * switch. The picture border is not driven by that state, so its colour is set explicitly:
	 * theme colour when true, white when false.
	 */
	public void setSelected(boolean b) {
		ivSelect.setSelected(b);
		tvDate.setSelected(b);
		tvTime.setSelected(b);
		ivPicture.setBorderColorResource(b ? R.color.colorTheme : R.color.color_white);
		llyInfoView.setSelected(b);
		tvName.setSelected(b);
		tvGender.setSelected(b);
		tvStatus.setSelected(b);
	}
}
