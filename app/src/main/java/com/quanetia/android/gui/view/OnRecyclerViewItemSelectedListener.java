/*
 * Callback pair reporting a list item becoming selected or deselected.
 */
package com.quanetia.android.gui.view;

public interface OnRecyclerViewItemSelectedListener<T> {
    void onItemSelected(int position, T value, long id);
    void onItemDeselected(int position, T value, long id);
}
