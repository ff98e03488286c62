/*
 * Backs a RecyclerView of people whose rows swipe open to edit and delete actions or, in batch
 * mode, toggle a checkbox selection on tap. onBindViewHolder binds each PersonBean with the
 * context and wires the row's swipe layout, edit and delete views; taps, selections and menu
 * actions go out through the base class fire methods with the row position as the last argument.
 * setDeleteInBatch switches modes, and selectAll, deselectAll, getSelectedPersonList and
 * deleteSelectedPersons work on each bean's selected flag. A fingerprint count view appears only
 * when the app config reports fingerprint sensor support.
 */
package com.quanetia.android.module.personnel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.view.BaseRecyclerViewAdapter;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.holder.PersonViewHolder;
import com.quanetia.android.module.personnel.model.PersonBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonnelListAdapter extends BaseRecyclerViewAdapter<PersonBean, PersonViewHolder> {

    private SoftReference<Context> mContextRef;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor, so setPersonBeanList and the delete methods change
     * the caller's list as well.
     */
    private List<PersonBean> mPersonBeanList;

    /**
     * When true, swiping is off, checkboxes show and a row tap toggles selection instead of
     * reporting an item click.
     */
    private boolean mDeleteInBatch = false;

    private final boolean mIsEditable;
    private final boolean mIsDeletable;

    /**
     * Read once in the constructor; a later change in the config is not seen by this adapter.
     */
    private boolean mIsFingerprintSupported;

    public PersonnelListAdapter(Context context, List<PersonBean> personBeanList, boolean isEditable, boolean isDeletable) {
        mContextRef = new SoftReference<Context>(context);
        mPersonBeanList = personBeanList;
        mInflater = LayoutInflater.from(context);

        mIsEditable = isEditable;
        mIsDeletable = isDeletable;

        mIsFingerprintSupported = AppConfig.getDefault().isFingerSensorFeatureSupported();
    }

    public List<PersonBean> getPersonBeanList() {
        return mPersonBeanList;
    }

    /**
     * Copies the contents into the held list. Passing that same list returns early, since clear()
     * would empty it before addAll ran. A null argument leaves it empty, and no notify call is
     * made here, so the caller must refresh.
     */
    public PersonnelListAdapter setPersonBeanList(final List<PersonBean> personBeanList) {
        if (mPersonBeanList == null) {
            mPersonBeanList = new ArrayList<>();
        }
        if (personBeanList == mPersonBeanList) {
            return this;
        }
        mPersonBeanList.clear();
        if (personBeanList != null) {
            mPersonBeanList.addAll(personBeanList);
        }
        return this;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = mInflater.inflate(R.layout.personnel_item_person, parent, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder holder, final int position) {
        // The context comes from the soft reference and is null if that reference has been
        // cleared.
        holder.bindItemView(mContextRef.get(), mPersonBeanList.get(position), position);

        // Each bind rewrites the tags with the current position; the listeners read the position
        // back from the view when clicked.
        holder.swipeDragLayout.setTag(position);
        holder.swipeDragLayout.setClickToClose(true);
        holder.swipeDragLayout.addListener(new SwipeDragLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onStartClose(SwipeDragLayout swipeDragLayout) {
            }

            @Override
            public void onOpened(SwipeDragLayout swipeDragLayout) {
                // Opening a row always resets the confirmation, so a confirm label left from
                // before reverts to the plain delete text.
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
                // A tap that arrives while the parent RecyclerView is scrolling or settling is
                // ignored entirely.
                if (swipeDragLayout.getParent() != null
                        && swipeDragLayout.getParent() instanceof RecyclerView
                        && ((RecyclerView) swipeDragLayout.getParent()).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                final int pos = (Integer) swipeDragLayout.getTag();
                // In normal mode the tap is reported whether or not the row is open. In batch mode
                // the selected flag flips, the matching selected or deselected event fires, and
                // only this row is rebound so its checkbox follows.
                if (!mDeleteInBatch) {
                    fireOnItemClick(pos, mPersonBeanList.get(pos), pos);
                } else {
                    final PersonBean p = mPersonBeanList.get(pos);
                    p.setSelected(!p.isSelected());
                    mPersonBeanList.set(pos, p);
                    if (p.isSelected()) {
                        fireOnItemSelected(pos, p, pos);
                    } else {
                        fireOnItemDeselected(pos, p, pos);
                    }
                    notifyItemChanged(pos);
                }
            }
        });

        holder.editView.setTag(position);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit acts only while the row is open; a click on it in a closed row does
                // nothing.
                if (holder.swipeDragLayout.isOpenStatus()) {
                    holder.swipeDragLayout.smoothClose(true);
                    final int pos = (Integer) v.getTag();
                    fireOnMenuItemClick(pos, R.id.tv_edit, mPersonBeanList.get(pos), pos);
                }
            }
        });
        holder.editView.setVisibility(mIsEditable ? View.VISIBLE : View.GONE);

        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete also needs an open row and two clicks: the first swaps in the confirm
                // text, marks the holder and fades the button in; the second closes the row and
                // reports the delete action.
                if (holder.swipeDragLayout.isOpenStatus()) {
                    if (holder.mConfirmDeletion) {
                        holder.swipeDragLayout.smoothClose(true);
                        final int pos = (Integer) v.getTag();
                        fireOnMenuItemClick(pos, R.id.tv_delete, mPersonBeanList.get(pos), pos);
                    } else {
                        holder.deleteView.setText(R.string.confirm_deletion);
                        holder.mConfirmDeletion = true;
                        ViewHelper.fadeInView(mContextRef.get(), holder.deleteView);
                    }
                }
            }
        });
        // A bind in batch mode drops any pending confirmation, so the label below shows the plain
        // delete text.
        if (mDeleteInBatch) {
            holder.mConfirmDeletion = false;
        }
        holder.deleteView.setText(holder.mConfirmDeletion ? R.string.confirm_deletion : R.string.delete);
        holder.deleteView.setVisibility(mIsDeletable ? View.VISIBLE : View.GONE);

        // Swiping needs at least one enabled action and batch mode off; editable false with
        // deletable true still swipes outside batch mode.
        holder.swipeDragLayout.setSwipeEnabled((mIsEditable || mIsDeletable) && !mDeleteInBatch);

        // The checkbox is set from the bean only in batch mode; otherwise it is hidden and left as
        // it was.
        holder.selectedView.setVisibility(mDeleteInBatch ? View.VISIBLE : View.GONE);
        if (mDeleteInBatch) {
            holder.selectedView.setChecked(mPersonBeanList.get(position).isSelected());
        }

        holder.fingerprintCountView.setVisibility(mIsFingerprintSupported ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mPersonBeanList != null ? mPersonBeanList.size() : 0;
    }

    /**
     * Sets the delete in batch flag.
     * @param deleteInBatch pass <code>true</code> to enable deletion in batch (default is <code>false</code>)
     */
    public void setDeleteInBatch(boolean deleteInBatch) {
        // No refresh happens here; rows pick up the new mode when they are next bound.
        mDeleteInBatch = deleteInBatch;
    }

    /**
     * Does nothing unless batch mode is on and a list is held; each bean is flagged, written back
     * to its slot, and every row is rebound.
     */
    public void selectAll() {
        if (mDeleteInBatch && mPersonBeanList != null) {
            final int NUM = mPersonBeanList.size();
            for(int i=0; i<NUM; ++i) {
                final PersonBean personBean = mPersonBeanList.get(i);
                personBean.setSelected(true);
                mPersonBeanList.set(i, personBean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same conditions as selectAll, but clears the flag on every bean.
     */
    public void deselectAll() {
        if (mDeleteInBatch && mPersonBeanList != null) {
            final int NUM = mPersonBeanList.size();
            for(int i=0; i<NUM; ++i) {
                final PersonBean personBean = mPersonBeanList.get(i);
                personBean.setSelected(false);
                mPersonBeanList.set(i, personBean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null list returns false, while an empty list passes the loop and returns true.
     */
    public boolean isSelectAll() {
        if (mPersonBeanList == null) {
            return false;
        }
        for(PersonBean personBean : mPersonBeanList) {
            if (!personBean.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPersonSelected() {
        for(PersonBean personBean : mPersonBeanList) {
            if (personBean.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects each selected bean's Personnel from getUserInfo in list order; an empty result
     * means nothing is selected.
     */
    public List<Personnel> getSelectedPersonList() {
        List<Personnel> selectedPersonList = new ArrayList<>();
        for(PersonBean personBean : mPersonBeanList) {
            if (personBean.isSelected()) {
                selectedPersonList.add(personBean.getUserInfo());
            }
        }
        return selectedPersonList;
    }

    /**
     * Removes one person, then refreshes every row so the position tags after it are rebound.
     */
    public void deletePerson(int position) {
        mPersonBeanList.remove(position);
        notifyDataSetChanged();
    }

    public void deleteSelectedPersons() {
        // When every bean is selected, including the empty-list case, the list is simply cleared.
        // Otherwise the iterator removes selected beans in place without index shifts.
        if (isSelectAll()) {
            mPersonBeanList.clear();

            notifyDataSetChanged();
        } else {
            final Iterator<PersonBean> it = mPersonBeanList.iterator();
            while(it.hasNext()) {
                final PersonBean personBean = it.next();
                if (personBean.isSelected()) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Afterwards getItemCount returns 0 and setPersonBeanList starts over with a new ArrayList.
     */
    public void recycle() {
        if (mPersonBeanList != null) {
            mPersonBeanList.clear();
            mPersonBeanList = null;
        }
    }

}
