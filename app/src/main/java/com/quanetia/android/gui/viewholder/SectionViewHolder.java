/*
 * Raw-typed holder for section rows whose init and bind steps do nothing, so the row shows exactly
 * what its layout inflated.
 */
package com.quanetia.android.gui.viewholder;

import android.content.Context;
import android.view.View;

public class SectionViewHolder extends BaseViewHolder {

    public SectionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView(View itemView) {

    }

    @Override
    public void bindItemView(final Context context, Object value, final int position) {
    }
}
