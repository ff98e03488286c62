/*
 * Callback for a tapped list item with its position, value and id.
 */
package com.quanetia.android.gui.view;

public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(int position, T value, long id);
}
