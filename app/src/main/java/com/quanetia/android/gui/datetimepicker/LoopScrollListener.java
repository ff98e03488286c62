/*
 * Callback reporting the index of the item a looping scroller selects.
 */
package com.quanetia.android.gui.datetimepicker;

public interface LoopScrollListener {
    void onItemSelect(int index);
}
