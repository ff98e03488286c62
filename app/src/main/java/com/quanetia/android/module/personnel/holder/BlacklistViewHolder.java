/*
 * Holds the views of one blacklist list row and fills them from a BlacklistBean. initItemView
 * looks up each child view once by id, then bindItemView writes the row number, name and identity
 * number each time an item is bound. The fields are public so code outside the holder can reach
 * the swipe layout, the edit and delete buttons, the content panel and the checkbox.
 */
package com.quanetia.android.module.personnel.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.model.BlacklistBean;

public class BlacklistViewHolder extends BaseViewHolder<BlacklistBean> {

    public boolean mConfirmDeletion = false;
    public SwipeDragLayout swipeDragLayout;
    public TextView editView;
    public TextView deleteView;
    public TextView indexView;
    public TextView nameView;
    public TextView identityNumberView;

    public View contentPanel;
    public CheckBox selectedView;


    public BlacklistViewHolder(View itemView) {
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
    }

    @Override
    public void bindItemView(Context context, BlacklistBean bean, int layoutPosition) {
        // Layout positions start at 0, so adding one shows a 1-based row number: position 0
        // displays "1".
        indexView.setText(String.valueOf(layoutPosition + 1));
        // Both texts come from the wrapped Blacklist, so the bean must hold a non-null one when
        // bound.
        nameView.setText(bean.getBlacklist().getName());
        identityNumberView.setText(bean.getBlacklist().getIdentityNumber());
    }

}
