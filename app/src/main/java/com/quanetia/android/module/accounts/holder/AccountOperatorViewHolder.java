/*
 * Holds one operator row's root view and title text. The title is found once in the constructor,
 * so each bind in AccountOperatorAdapter reuses it instead of searching the row again.
 */
package com.quanetia.android.module.accounts.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.module.accounts.R;

public class AccountOperatorViewHolder  extends RecyclerView.ViewHolder {

    public TextView title;
    public View itemView;

    @SuppressWarnings("FieldCanBeLocal")
    private String value;

    public AccountOperatorViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        title = (TextView) itemView.findViewById(R.id.tv_title);
    }
}
