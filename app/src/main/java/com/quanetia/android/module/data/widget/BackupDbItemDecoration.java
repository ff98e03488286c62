/*
 * Gives every row of a RecyclerView the same bottom gap, taken from a dimension resource, so rows
 * sit that many pixels apart.
 */
package com.quanetia.android.module.data.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanetia.android.module.data.R;

public class BackupDbItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerPaddingBottom;

    public BackupDbItemDecoration(Context context) {
        // The gap is resolved to whole pixels once, here, and getItemOffsets reuses that value for
        // each row.
        dividerPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.data_backup_db_list_divider_padding_bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = dividerPaddingBottom;

    }
}
