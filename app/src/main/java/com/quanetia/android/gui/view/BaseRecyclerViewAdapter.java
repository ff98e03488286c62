/*
 * Base RecyclerView adapter that holds up to one listener of each kind (item click, selection,
 * menu action) and forwards events to them through the fire methods. Each setter replaces any
 * earlier listener, and setting null makes that kind of event a silent no-op.
 */
package com.quanetia.android.gui.view;

import android.support.v7.widget.RecyclerView;

import com.quanetia.android.gui.viewholder.BaseViewHolder;

public abstract class BaseRecyclerViewAdapter<T,  VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;
    private OnRecyclerViewItemSelectedListener mOnRecyclerViewItemSelectedListener;
    private OnRecyclerViewMenuItemClickListener mOnRecyclerViewMenuItemClickListener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mOnRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemSelectedListener(OnRecyclerViewItemSelectedListener onRecyclerViewItemSelectedListener) {
        this.mOnRecyclerViewItemSelectedListener = onRecyclerViewItemSelectedListener;
    }

    public void setOnMenuItemClickListener(OnRecyclerViewMenuItemClickListener onRecyclerViewMenuItemClickListener) {
        this.mOnRecyclerViewMenuItemClickListener = onRecyclerViewMenuItemClickListener;
    }

    /**
     * Passes a tap on to the click listener; with none set, the event is dropped.
     */
    public void fireOnItemClick(int position, T item, long id) {
        if(null != mOnRecyclerViewItemClickListener) {
            mOnRecyclerViewItemClickListener.onItemClick(position, item, id);
        }
    }

    public void fireOnItemSelected(int position, T item, long id) {
        if(null != mOnRecyclerViewItemSelectedListener) {
            mOnRecyclerViewItemSelectedListener.onItemSelected(position, item, id);
        }
    }
    /**
     * Shares the selection listener with fireOnItemSelected, so one listener must handle both
     * directions.
     */
    public void fireOnItemDeselected(int position, T item, long id) {
        if(null != mOnRecyclerViewItemSelectedListener) {
            mOnRecyclerViewItemSelectedListener.onItemDeselected(position, item, id);
        }
    }
    /**
     * Returns the listener's boolean so the caller can report whether the menu action was handled;
     * with no listener it returns false.
     */
    public boolean fireOnMenuItemClick(int position, int menuItemId, T item, long id) {
        if(null != mOnRecyclerViewMenuItemClickListener) {
            return mOnRecyclerViewMenuItemClickListener.onMenuItemClick(position, menuItemId, item, id);
        }
        return false;
    }
}
