/*
 * Holds the title, switch and divider of one settings list row. initItemView looks them up from
 * the row view, and bindItemView leaves them untouched, so callers fill in and read the public
 * fields themselves.
 */
package com.quanetia.android.module.settings.holder;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.module.settings.R;

public class SwitchViewHolder extends BaseViewHolder {

  public TextView title;
  public Switch enable;
  public View divider;

  public SwitchViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void initItemView(View item) {
    title = item.findViewById(R.id.title);
    enable = item.findViewById(R.id.enable);
    divider = item.findViewById(R.id.divider);
  }

  @Override
  public void bindItemView(Context context, Object o, int position) {
  }
}
