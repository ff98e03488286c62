/*
 * Holds the views of one whitelist row and fills them from a WhitelistBean. initItemView caches
 * the child views by id, and bindItemView writes the 1-based row number, name, identity number, an
 * expiry marker and a usage-count line. formatUsageCount turns the entry's state into that line
 * through one shared format string.
 */
package com.quanetia.android.module.personnel.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.model.WhitelistBean;

public class WhitelistViewHolder extends BaseViewHolder<WhitelistBean> {

    public boolean mConfirmDeletion = false;
    public SwipeDragLayout swipeDragLayout;
    public TextView editView;
    public TextView deleteView;
    public TextView indexView;
    public TextView nameView;
    public TextView identityNumberView;
    public TextView expiredView;
    public TextView usageCountView;

    public View contentPanel;
    public CheckBox selectedView;


    public WhitelistViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView(View itemView) {
        swipeDragLayout = itemView.findViewById(R.id.sdl_view);
        editView = itemView.findViewById(R.id.tv_edit);
        deleteView = itemView.findViewById(R.id.tv_delete);
        indexView = itemView.findViewById(R.id.tv_index);
        nameView = itemView.findViewById(R.id.tv_name);
        identityNumberView = itemView.findViewById(R.id.tv_identity_number);
        contentPanel = itemView.findViewById(R.id.lly_content_panel);
        selectedView = itemView.findViewById(R.id.cb_selected);
        expiredView = itemView.findViewById(R.id.tv_expire);
        usageCountView = itemView.findViewById(R.id.tv_usage_count);
    }

    @Override
    public void bindItemView(Context context, WhitelistBean bean, int layoutPosition) {
        // Position 0 shows "1".
        indexView.setText(String.valueOf(layoutPosition + 1));
        nameView.setText(bean.getWhitelist().getName());
        identityNumberView.setText(bean.getWhitelist().getIdentityNumber());
        // GONE rather than INVISIBLE, so a live entry's marker takes no space in the row.
        expiredView.setVisibility(bean.isExpired() ? View.VISIBLE : View.GONE);
        // Needs a non-null context, since formatUsageCount reads string resources from it.
        usageCountView.setText(formatUsageCount(context, bean));
    }

    /**
     * An expired entry reports 0 whatever its stored count. Otherwise a negative count is shown as
     * the infinite-times text, and any other count as its number. For example, a live entry with
     * -1 shows the infinite text, one with 3 shows "3", and an expired one with 3 shows "0".
     */
    private String formatUsageCount(Context context, WhitelistBean bean) {
        if (bean.isExpired()) {
            return context.getString(R.string.personnel_usage_count_format, String.valueOf(0));
        }
        int usageCount = bean.getWhitelist().getUsageCount();
        if (usageCount < 0) {
            return context.getString(R.string.personnel_usage_count_format,
                    context.getString(R.string.personnel_infinite_time));
        }

        return context.getString(R.string.personnel_usage_count_format, String.valueOf(usageCount));
    }
}
