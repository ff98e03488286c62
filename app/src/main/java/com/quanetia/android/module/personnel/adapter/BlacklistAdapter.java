/*
 * Backs a RecyclerView of blacklist entries whose rows swipe open to show edit and delete actions
 * or, in batch mode, toggle a checkbox selection on tap. onBindViewHolder wires each row's swipe
 * layout, edit and delete views to the held BlacklistBean list, and taps, selections and menu
 * actions go out through the base class fire methods with the entry's blacklist id.
 * setDeleteInBatch switches modes, then selectAll, deselectAll, getSelectedBlacklists and
 * deleteSelectedBlacklists read and change each bean's selected flag. recycle drops the list when
 * the screen is done with it.
 */
package com.quanetia.android.module.personnel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.view.BaseRecyclerViewAdapter;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.holder.BlacklistViewHolder;
import com.quanetia.android.module.personnel.model.BlacklistBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlacklistAdapter extends BaseRecyclerViewAdapter<BlacklistBean, BlacklistViewHolder> {

    /**
     * Only read when the delete button fades in; get() may return null once the reference has been
     * cleared.
     */
    private SoftReference<Context> mContextRef;
    private final LayoutInflater mInflater;
    /**
     * Holds the constructor's list by reference, not a copy, so the setter and delete methods
     * change the caller's list too.
     */
    private List<BlacklistBean> mBlacklistBeanList;

    /**
     * Fixed at construction: each flag shows or hides its action view on every row, and if both
     * are false no row can be swiped.
     */
    private final boolean mIsEditable;
    private final boolean mIsDeletable;

    /**
     * When true, swiping is off, checkboxes show and a row tap toggles selection instead of
     * reporting an item click.
     */
    private boolean mDeleteInBatch = false;

    public BlacklistAdapter(Context context, List<BlacklistBean> blacklistBeanList, boolean isEditable, boolean isDeletable) {
        mContextRef = new SoftReference<Context>(context);
        mBlacklistBeanList = blacklistBeanList;
        mInflater = LayoutInflater.from(context);

        mIsEditable = isEditable;
        mIsDeletable = isDeletable;
    }

    public List<BlacklistBean> getBlacklistBeanList() {
        return mBlacklistBeanList;
    }

    /**
     * Replaces the contents, not the reference. Passing the held list itself returns early,
     * because clear() would empty it before addAll could copy it back; a null argument leaves an
     * empty list. No notify call is made, so the caller must refresh the view.
     */
    public BlacklistAdapter setBlacklistBeanList(final List<BlacklistBean> blacklistBeanList) {
        if (mBlacklistBeanList == null) {
            mBlacklistBeanList = new ArrayList<>();
        }
        if (blacklistBeanList == mBlacklistBeanList) {
            return this;
        }
        mBlacklistBeanList.clear();
        if (blacklistBeanList != null) {
            mBlacklistBeanList.addAll(blacklistBeanList);
        }
        return this;
    }

    @Override
    public BlacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = mInflater.inflate(R.layout.personnel_item_blacklist, parent, false);
        return new BlacklistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BlacklistViewHolder holder, final int position) {
        holder.bindItemView(null, mBlacklistBeanList.get(position), position);

        // Each bind rewrites the tags with the current position, and the listeners read the
        // position back from the view when clicked.
        holder.swipeDragLayout.setTag(position);
        holder.swipeDragLayout.addListener(new SwipeDragLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onStartClose(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onOpened(SwipeDragLayout swipeDragLayout) {
                // Opening a row always starts unconfirmed, so a confirmation left from an earlier
                // swipe needs a fresh click.
                holder.mConfirmDeletion = false;
                holder.deleteView.setText(R.string.delete);
            }

            @Override
            public void onClosed(SwipeDragLayout swipeDragLayout) {
                holder.mConfirmDeletion = false;
            }

            @Override
            public void onUpdate(SwipeDragLayout swipeDragLayout, float offset) {
            }

            @Override
            public void onCancel(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onClick(SwipeDragLayout swipeDragLayout) {
                // In normal mode the click is reported only while the row is not open. In batch
                // mode the bean's selected flag flips, the matching selected or deselected event
                // fires with the blacklist id, and only this row is rebound so its checkbox
                // follows.
                final int pos = (Integer) swipeDragLayout.getTag();
                if (!mDeleteInBatch) {
                    if (!holder.swipeDragLayout.isOpenStatus()) {
                        fireOnItemClick(pos, mBlacklistBeanList.get(pos), mBlacklistBeanList.get(pos).getBlacklist().getId());
                    }
                } else {
                    final BlacklistBean bl = mBlacklistBeanList.get(pos);
                    bl.setSelected(!bl.isSelected());
                    mBlacklistBeanList.set(pos, bl);
                    if (bl.isSelected()) {
                        fireOnItemSelected(pos, bl, bl.getBlacklist().getId());
                    } else {
                        fireOnItemDeselected(pos, bl, bl.getBlacklist().getId());
                    }
                    notifyItemChanged(pos);
                }
            }
        });

        holder.editView.setTag(position);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes before the edit action is reported; when the listener returns
                // true it is closed again with smoothClose(false).
                holder.swipeDragLayout.smoothClose(true);
                final int pos = (Integer) v.getTag();
                if (fireOnMenuItemClick(pos, R.id.tv_edit, mBlacklistBeanList.get(pos), mBlacklistBeanList.get(pos).getBlacklist().getId())) {
                    holder.swipeDragLayout.smoothClose(false);
                }
            }
        });
        holder.editView.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);

        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion takes two clicks: the first swaps in the confirm text, marks the holder
                // and fades the button in; the second closes the row and reports the delete
                // action.
                if (holder.mConfirmDeletion) {
                    holder.swipeDragLayout.smoothClose(true);
                    final int pos = (Integer) v.getTag();
                    fireOnMenuItemClick(pos, R.id.tv_delete, mBlacklistBeanList.get(pos), mBlacklistBeanList.get(pos).getBlacklist().getId());
                } else {
                    holder.deleteView.setText(R.string.confirm_deletion);
                    holder.mConfirmDeletion = true;
                    ViewHelper.fadeInView(mContextRef.get(), holder.deleteView);
                }
            }
        });
        // A bind in batch mode drops any pending confirmation, so the label below falls back to
        // the plain delete text.
        if (mDeleteInBatch) {
            holder.mConfirmDeletion = false;
        }
        holder.deleteView.setText(holder.mConfirmDeletion ? R.string.confirm_deletion : R.string.delete);
        holder.deleteView.setVisibility(mIsDeletable ? View.VISIBLE : View.GONE);

        // For example, editable false and deletable true allows swiping outside batch mode but not
        // inside it.
        holder.swipeDragLayout.setSwipeEnabled((mIsEditable || mIsDeletable) && !mDeleteInBatch);
        holder.swipeDragLayout.setClickToClose(true);

        // The checkbox is set from the bean only in batch mode; otherwise it is hidden and left as
        // it was.
        holder.selectedView.setVisibility(mDeleteInBatch ? View.VISIBLE : View.GONE);
        if (mDeleteInBatch) {
            holder.selectedView.setChecked(mBlacklistBeanList.get(position).isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return mBlacklistBeanList != null ? mBlacklistBeanList.size() : 0;
    }

    /**
     * Afterwards getItemCount returns 0 and setBlacklistBeanList starts over with a new ArrayList.
     */
    public void recycle() {
        if (mBlacklistBeanList != null) {
            mBlacklistBeanList.clear();
            mBlacklistBeanList = null;
        }
    }

    /**
     * Removes one entry, then refreshes every row so the position tags after it are rebound.
     */
    public void deleteBlacklist(int position) {
        mBlacklistBeanList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Sets the delete in batch flag.
     * @param deleteInBatch pass <code>true</code> to enable deletion in batch (default is <code>false</code>)
     */
    public void setDeleteInBatch(boolean deleteInBatch) {
        mDeleteInBatch = deleteInBatch;
    }

    public void deleteSelectedBlacklists() {
        // isSelectAll is also true for an empty list, so that case clears too. Otherwise the
        // iterator removes selected beans in place without the index shifts a loop over positions
        // would hit.
        if (isSelectAll()) {
            mBlacklistBeanList.clear();
            notifyDataSetChanged();
        } else {
            final Iterator<BlacklistBean> it = mBlacklistBeanList.iterator();
            while(it.hasNext()) {
                final BlacklistBean element = it.next();
                if (element.isSelected()) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    public List<Blacklist> getSelectedBlacklists() {
        final List<Blacklist> blacklists = new ArrayList<>();
        for(BlacklistBean blacklistBean : mBlacklistBeanList) {
            if (blacklistBean.isSelected()) {
                blacklists.add(blacklistBean.getBlacklist());
            }
        }
        return blacklists;
    }

    public boolean hasBlacklistsSelected() {
        for(BlacklistBean blacklistBean : mBlacklistBeanList) {
            if (blacklistBean.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelectAll() {
        for(BlacklistBean blacklistBean : mBlacklistBeanList) {
            if (!blacklistBean.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless batch mode is on and a list is held; each bean is flagged, written back
     * to its slot, and then every row is rebound.
     */
    public void selectAll() {
        if (mDeleteInBatch && mBlacklistBeanList != null) {
            final int NUM = mBlacklistBeanList.size();
            for(int i=0; i<NUM; ++i) {
                final BlacklistBean personBean = mBlacklistBeanList.get(i);
                personBean.setSelected(true);
                mBlacklistBeanList.set(i, personBean);
            }
            notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        if (mDeleteInBatch && mBlacklistBeanList != null) {
            final int NUM = mBlacklistBeanList.size();
            for(int i=0; i<NUM; ++i) {
                final BlacklistBean personBean = mBlacklistBeanList.get(i);
                personBean.setSelected(false);
                mBlacklistBeanList.set(i, personBean);
            }
            notifyDataSetChanged();
        }
    }

}
