/*
 * Adapts a list of WhitelistBean rows for a RecyclerView, where each row sits in a SwipeDragLayout
 * that reveals edit and delete buttons. A plain tap reports an item click, the edit button reports
 * a menu click at once, and the delete button needs two taps before it reports. In batch-delete
 * mode swiping is turned off, a tap toggles the row's selected flag, and the select, query and
 * delete-selected helpers work on those flags. Every event is passed to the
 * BaseRecyclerViewAdapter fire methods with the row position, the bean and its whitelist id.
 */
package com.quanetia.android.module.personnel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.view.BaseRecyclerViewAdapter;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.holder.WhitelistViewHolder;
import com.quanetia.android.module.personnel.model.WhitelistBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The row list, the context reference and the batch flag are shared by all bound rows and their
 * click listeners, so a change to any of them shows on the next bind or click.
 */
public class WhitelistAdapter extends BaseRecyclerViewAdapter<WhitelistBean, WhitelistViewHolder> {

    /**
     * May be the same list object the caller passed to the constructor, so setWhitelistBeanList's
     * clear-and-refill changes the caller's list too; recycle sets it to null.
     */
    private List<WhitelistBean> mWhitelistBeanList;
    private final LayoutInflater mInflater;
    /**
     * Held softly, so get() may return null; that value goes as is to bindItemView and
     * ViewHelper.fadeInView.
     */
    private SoftReference<Context> mContextRef;
    /**
     * Fixed at construction: decides whether the edit button is shown and, together with
     * mIsDeletable, whether swiping is enabled at all.
     */
    private final boolean mIsEditable;
    private final boolean mIsDeletable;
    /**
     * Batch-delete mode: swiping is turned off, the checkbox is shown, and a tap toggles selection
     * instead of firing an item click.
     */
    private boolean mDeleteInBatch = false;

    public WhitelistAdapter(Context context, List<WhitelistBean> whitelistBeanList, boolean isEditable, boolean isDeletable) {
        this.mContextRef = new SoftReference<>(context);
        this.mWhitelistBeanList = whitelistBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.mIsEditable = isEditable;
        this.mIsDeletable = isDeletable;
    }

    public List<WhitelistBean> getWhitelistBeanList() {
        return mWhitelistBeanList;
    }

    /**
     * Copies the given rows into the held list rather than keeping the argument; a null argument
     * leaves an empty list. Returns this so calls can be chained. It does not notify, so the
     * caller has to refresh the view.
     */
    public WhitelistAdapter setWhitelistBeanList(List<WhitelistBean> whitelistBeanList) {
        if(this.mWhitelistBeanList == null) {
            this.mWhitelistBeanList = new ArrayList<>();
        }
        if(whitelistBeanList == this.mWhitelistBeanList) {
            return this;
        }
        this.mWhitelistBeanList.clear();
        if(whitelistBeanList != null) {
            this.mWhitelistBeanList.addAll(whitelistBeanList);
        }
        return this;
    }

    @Override
    public WhitelistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = mInflater.inflate(R.layout.personnel_item_whitelist, parent, false);
        return new WhitelistViewHolder(v);
    }

    /**
     * Each bind sets the row position as a tag on the swipe layout, edit view and delete view, and
     * the listeners read the position back from those tags. A listener made for an earlier
     * position therefore acts on the position set by the latest bind.
     */
    @Override
    public void onBindViewHolder(final WhitelistViewHolder holder, int position) {
        // set data to view holder
        holder.bindItemView(mContextRef.get(), mWhitelistBeanList.get(position), position);

        // set tag
        holder.swipeDragLayout.setTag(position);
        // add swipe drag layout listener
        holder.swipeDragLayout.addListener(new SwipeDragLayout.SwipeListener() {

            @Override
            public void onStartOpen(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onStartClose(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onUpdate(SwipeDragLayout swipeDragLayout, float openRatio) {
            }

            @Override
            public void onClosed(SwipeDragLayout swipeDragLayout) {
                // Closing the row drops a pending delete confirmation, so the next open starts
                // again from the first tap.
                holder.mConfirmDeletion = false;
            }

            @Override
            public void onOpened(SwipeDragLayout swipeDragLayout) {
                // Opening the row resets both the flag and the label, so a half-confirmed delete
                // never carries over to a new swipe.
                holder.mConfirmDeletion = false;
                holder.deleteView.setText(R.string.delete);
            }

            @Override
            public void onCancel(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onClick(SwipeDragLayout swipeDragLayout) {
                // Read from the tag instead of the bind parameter, so the value matches the latest
                // bind of this holder.
                Integer position = (Integer) swipeDragLayout.getTag();
                // In batch mode a tap flips the selection. For example, an unselected row becomes
                // selected and fires fireOnItemSelected; a second tap fires fireOnItemDeselected.
                if(mDeleteInBatch) {
                    WhitelistBean whitelistBean = mWhitelistBeanList.get(position);
                    whitelistBean.setSelected(!whitelistBean.isSelected());
                    mWhitelistBeanList.set(position, whitelistBean);
                    if(whitelistBean.isSelected()) {
                        // fire on item selected event
                        fireOnItemSelected(position, whitelistBean, whitelistBean.getWhitelist().getId());
                    } else {
                        // fire on item deselected event
                        fireOnItemDeselected(position, whitelistBean, whitelistBean.getWhitelist().getId());
                    }
                    // Rebinds just this row so its checkbox shows the new selected state.
                    notifyItemChanged(position);
                } else {
                    // Outside batch mode a tap counts as an item click only while the row is
                    // closed; a tap on an open row is left to setClickToClose.
                    if(!holder.swipeDragLayout.isOpenStatus()) {
                        // fire on item click event
                        fireOnItemClick(position, mWhitelistBeanList.get(position), mWhitelistBeanList.get(position).getWhitelist().getId());
                    }
                }
            }
        });

        // set listener of edit button
        holder.editView.setTag(position);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is closed first. If fireOnMenuItemClick returns true, smoothClose is
                // called again with false.
                holder.swipeDragLayout.smoothClose(true);
                Integer position = (Integer) view.getTag();
                if(fireOnMenuItemClick(position, R.id.tv_edit, mWhitelistBeanList.get(position), mWhitelistBeanList.get(position).getWhitelist().getId())) {
                    holder.swipeDragLayout.smoothClose(false);
                }
            }
        });
        // GONE rather than INVISIBLE, so a hidden edit button takes no space in the revealed menu.
        holder.editView.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);

        // set listener of delete button
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete needs two taps: the first sets mConfirmDeletion and changes the label,
                // and only the second closes the row and reports tv_delete through
                // fireOnMenuItemClick.
                if (holder.mConfirmDeletion) {
                    holder.swipeDragLayout.smoothClose(true);
                    Integer position = (Integer) view.getTag();
                    fireOnMenuItemClick(position, R.id.tv_delete, mWhitelistBeanList.get(position), mWhitelistBeanList.get(position).getWhitelist().getId());
                } else {
                    // First tap: the label becomes the confirmation text and the view fades in to
                    // draw attention to the second tap.
                    holder.deleteView.setText(R.string.confirm_deletion);
                    holder.mConfirmDeletion = true;
                    // fade in the delete view while asking for confirmation
                    ViewHelper.fadeInView(mContextRef.get(),holder.deleteView);
                }
            }
        });
        // In batch mode any pending single-row confirmation is dropped, so the label below reads
        // plain delete.
        if(mDeleteInBatch) {
            holder.mConfirmDeletion = false;
        }
        // The label is restored from the holder's flag, so a rebound holder shows the same
        // confirmation state as before.
        holder.deleteView.setText(holder.mConfirmDeletion ? R.string.confirm_deletion : R.string.delete);
        holder.deleteView.setVisibility(mIsDeletable ? View.VISIBLE : View.GONE);

        // set swipe enabled
        holder.swipeDragLayout.setSwipeEnabled((mIsEditable || mIsDeletable) && !mDeleteInBatch);
        // A tap on an open row closes it; the row's onClick only fires an item click when the row
        // is closed.
        holder.swipeDragLayout.setClickToClose(true);

        // set selected view
        holder.selectedView.setVisibility(mDeleteInBatch ? View.VISIBLE : View.GONE);
        // The checkbox state is set only in batch mode; outside it the view is GONE and keeps
        // whatever state it had.
        if(mDeleteInBatch) {
            holder.selectedView.setChecked(mWhitelistBeanList.get(position).isSelected());
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 after recycle has set the list to null.
        return mWhitelistBeanList != null ? mWhitelistBeanList.size() : 0;
    }

    /**
     * Clears the list in place before dropping it, which also empties a list shared with the
     * caller.
     */
    public void recycle() {
        if(mWhitelistBeanList != null) {
            mWhitelistBeanList.clear();
            mWhitelistBeanList = null;
        }
    }

    /**
     * Removes by index and refreshes every row, so the position tags of the rows after it are set
     * again on rebind.
     */
    public void deleteWhitelist(int position) {
        mWhitelistBeanList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; rows show the new mode when they are next bound, for example after
     * selectAll or a notify call.
     */
    public void setDeleteInBatch(boolean deleteInBatch) {
        this.mDeleteInBatch = deleteInBatch;
    }

    /**
     * When every row is selected the list is simply cleared. Otherwise the Iterator removes the
     * selected rows while it walks the list, which avoids a ConcurrentModificationException. For
     * selections {true, false, true} only the middle row is left.
     */
    public void deleteSelectedWhitelists() {
        if(isSelectAll()) {
            mWhitelistBeanList.clear();
            notifyDataSetChanged();
        } else {
            // Iterator.remove is needed here because calling remove on the list during a for-each
            // would throw.
            for (Iterator<WhitelistBean> iterator = mWhitelistBeanList.iterator(); iterator.hasNext();) {
                WhitelistBean whitelistBean = iterator.next();
                if(whitelistBean.isSelected()) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list holding the Whitelist entities of the selected rows in list order; it is
     * empty when nothing is selected.
     */
    public List<Whitelist> getSelectedWhitelists() {
        List<Whitelist> whitelistList = new ArrayList<>();
        for(WhitelistBean whitelistBean : mWhitelistBeanList) {
            if(whitelistBean.isSelected()) {
                whitelistList.add(whitelistBean.getWhitelist());
            }
        }
        return whitelistList;
    }

    /**
     * Stops at the first selected row; an empty list gives false.
     */
    public boolean hasWhitelistsSelected() {
        for(WhitelistBean whitelistBean : mWhitelistBeanList) {
            if(whitelistBean.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first unselected row; an empty list gives true, so deleteSelectedWhitelists
     * then takes the clear branch.
     */
    public boolean isSelectAll() {
        for(WhitelistBean whitelistBean : mWhitelistBeanList) {
            if(!whitelistBean.isSelected())
                return false;
        }
        return true;
    }

    /**
     * Does nothing unless batch mode is on and the list exists. It sets every bean's flag and then
     * refreshes all rows so each checkbox is rebound.
     */
    public void selectAll() {
        if(mDeleteInBatch && mWhitelistBeanList != null) {
            int count = mWhitelistBeanList.size();
            for(int position = 0; position < count; position++) {
                WhitelistBean whitelistBean = mWhitelistBeanList.get(position);
                whitelistBean.setSelected(true);
                mWhitelistBeanList.set(position, whitelistBean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Mirror of selectAll: clears every flag, only in batch mode with a non-null list, then
     * refreshes all rows.
     */
    public void deselectAll() {
        if(mDeleteInBatch && mWhitelistBeanList != null) {
            int count = mWhitelistBeanList.size();
            for(int position = 0; position < count; position++) {
                WhitelistBean whitelistBean = mWhitelistBeanList.get(position);
                whitelistBean.setSelected(false);
                mWhitelistBeanList.set(position, whitelistBean);
            }
            notifyDataSetChanged();
        }
    }
}
