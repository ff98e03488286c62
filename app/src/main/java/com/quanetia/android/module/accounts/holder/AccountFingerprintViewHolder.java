/*
 * Holds the views of one fingerprint row: the name text, the enroll, rename and delete labels, and
 * the SwipeDragLayout whose open state AccountFingerprintAdapter checks before acting on a tap.
 * The constructor only hands the view to BaseViewHolder.
 */
package com.quanetia.android.module.accounts.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.accounts.R;

public class AccountFingerprintViewHolder extends BaseViewHolder<AdminFingerprint> {

    public TextView title;
    public TextView enroll;
    public TextView rename;
    public TextView delete;
    public View itemView;

    @SuppressWarnings("FieldCanBeLocal")
    private String value;

    public SwipeDragLayout swipeDragLayout;

    public AccountFingerprintViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Fills every public field from the row view. Until it runs, they are all null, including the
     * swipe layout the adapter's click handlers read.
     */
    @Override
    public void initItemView(View item) {
        itemView = item;
        title = (TextView) itemView.findViewById(R.id.tv_name);
        enroll = (TextView) itemView.findViewById(R.id.tv_enroll);
        rename = (TextView) itemView.findViewById(R.id.tv_rename);
        delete = (TextView) itemView.findViewById(R.id.tv_delete);
        swipeDragLayout = (SwipeDragLayout) itemView.findViewById(R.id.sdl_view);
    }

    @Override
    public void bindItemView(Context context, AdminFingerprint adminFingerprint, int position) {
        // Only the name is shown from the record. The position argument is not used here.
        title.setText(adminFingerprint.getName());
    }
}
