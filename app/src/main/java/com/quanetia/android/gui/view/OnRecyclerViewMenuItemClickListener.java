/*
 * Callback for a menu action on a list item, returning a boolean.
 */
package com.quanetia.android.gui.view;

public interface OnRecyclerViewMenuItemClickListener<T> {
    boolean onMenuItemClick(int position, int menuItemId, T value, long id);
}
