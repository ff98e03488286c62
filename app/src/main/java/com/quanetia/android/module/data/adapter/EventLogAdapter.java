/*
 * Drives a RecyclerView of event log rows, where null entries in the list are drawn as a loading
 * row at the tail of a paged list. Each bound row shows a date label, time, name, gender, a
 * colored status, a picture loaded with Glide, and a swipe layout that carries a two-tap delete
 * button. Batch delete mode hides swiping, shows selection marks and makes row taps toggle
 * selection, with every toggle reported to the Callback as select-all or deselect-all. The
 * select-all flag persists, so pages added later through addEventLogs arrive already selected.
 */
package com.quanetia.android.module.data.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quanetia.android.gui.glide.GlideApp;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.holder.EventLogViewHolder;
import com.quanetia.android.module.data.holder.LoadingHolder;
import com.quanetia.android.module.data.model.EventLog;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.DateHelper;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SimpleDateFormat;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class EventLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    /**
     * Soft reference to the constructing context; it is read only for the delete button fade-in,
     * and may yield null once the reference is cleared.
     */
    private SoftReference<Context> mContextRef;
    /**
     * Bound to the looper of the thread that builds the adapter, so the posted loading-row insert
     * runs on that thread.
     */
    private final Handler mHandler;
    private final LayoutInflater mInflater;
    /**
     * The constructor keeps the caller's list object itself, so setEventLogs and addEventLogs
     * change that same list.
     */
    private List<EventLog> mEventLogs;

    private final SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mTimeFormat;
    /**
     * Fixed 14-digit year-to-second pattern used to parse the raw event date string, unlike the
     * display formats above, which come from string resources.
     */
    private final SimpleDateFormat mEventDateFormat;

    private final CharSequence mMale;
    private final CharSequence mFemale;
    private final CharSequence mUnknown;
    private final CharSequence mAuthenticateSuccess;
    private final CharSequence mAuthenticateFailure;
    private final CharSequence mBlacklist;

    private final ColorStateList mSuccessStatusColor;
    private final ColorStateList mFailureStatusColor;
    private final ColorStateList mBlacklistStatusColor;

    private boolean isInBatchDeleteMode = false;

    /**
     * Stays set after selectAll until deselectAll runs, so logs appended later by addEventLogs
     * start out selected.
     */
    private boolean mSelectAllRequested = false;

    private boolean mIsDeletable;

    private Callback mCallback;

    /**
     * Set backed by a WeakHashMap, recording which swipe layouts already carry this adapter's
     * listener, so recycled rows get only one listener each and dropped layouts can still be
     * garbage-collected.
     */
    private final Set<SwipeDragLayout> mListenedLayouts =
            Collections.newSetFromMap(new WeakHashMap<SwipeDragLayout, Boolean>());

    public EventLogAdapter(Context context, List<EventLog> eventLogs, boolean deletable) {
        mContextRef = new SoftReference<>(context);
        mHandler = new Handler();
        mInflater = LayoutInflater.from(context);
        mEventLogs = eventLogs;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
        mTimeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
        mEventDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mMale = context.getString(R.string.male);
        mFemale = context.getString(R.string.female);
        mUnknown = context.getString(R.string.unknown);
        mAuthenticateSuccess = context.getString(R.string.zkbioid_authenticate_success);
        mAuthenticateFailure = context.getString(R.string.zkbioid_authenticate_failure);
        mBlacklist = context.getString(R.string.zkbioid_blacklist);
        mSuccessStatusColor = context.getResources().getColorStateList(R.color.data_event_log_suceeded_status_text_color);
        mFailureStatusColor = context.getResources().getColorStateList(R.color.data_event_log_failed_status_text_color);
        mBlacklistStatusColor = context.getResources().getColorStateList(R.color.data_event_log_blacklis_text_color);
        mIsDeletable = deletable;
    }

    /**
     * A date string that fails to parse falls back to the current moment, so that row shows the
     * today label and the current time.
     */
    private void setDateTime(EventLogViewHolder holder, EventLog eventLog) {
        Date date;
        try {
            date = mEventDateFormat.parse(eventLog.getDate());
        } catch (ParseException e) {
            date = new Date();
        }
        if (DateHelper.isToday(date.getJavaDate())) {
            holder.tvDate.setText(R.string.today);
        } else if (DateHelper.isYesterday(date.getJavaDate())) {
            holder.tvDate.setText(R.string.yesterday);
        } else {
            holder.tvDate.setText(mDateFormat.format(date));
        }
        holder.tvTime.setText(mTimeFormat.format(date));
    }

    /**
     * Hides the top connector on the first row and the bottom connector on the last index; the
     * size includes any loading row, so with 5 logs plus a loading row (size 6) position 4 still
     * shows its bottom line.
     */
    private void setTimeLine(EventLogViewHolder holder, int position) {
        holder.ivTopTimeLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.ivBottomTimeLine.setVisibility(position == (mEventLogs.size() - 1) ? View.GONE : View.VISIBLE);
    }

    private void setStatus(EventLogViewHolder holder, EventLog eventLog) {
        int status = eventLog.getStatus();
        CharSequence text = null;
        ColorStateList color = null;
        // 0: success, 1: failure, 2: blacklist
        switch (status) {
            case EventLog.EVENT_STATUS_SUCCESS:
                text = mAuthenticateSuccess;
                color = mSuccessStatusColor;
                break;
            case EventLog.EVENT_STATUS_BLACKLIST:
                text = mBlacklist;
                color = mBlacklistStatusColor;
                break;
            case EventLog.EVENT_STATUS_FAILURE:
                text = mAuthenticateFailure;
                color = mFailureStatusColor;
                break;
        }
        holder.tvStatus.setTextColor(color);
        holder.tvStatus.setText(text);
    }

    /**
     * Any value other than 2 or 1, for example 0, yields the unknown label.
     */
    private CharSequence asGenderString(int gender) {
        // 2: female, 1: male
        if (gender == 2) {
            return mFemale;
        } else if (gender == 1) {
            return mMale;
        }
        return mUnknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.data_item_event_log, parent, false);
            return new EventLogViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item_progress_loading, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingHolder) {
            // nothing to bind for the loading row
        } else if (holder instanceof EventLogViewHolder) {
            final EventLogViewHolder eventLogViewHolder = (EventLogViewHolder) holder;
            final EventLog eventLog = mEventLogs.get(position);

            setDateTime(eventLogViewHolder, eventLog);
            setTimeLine(eventLogViewHolder, position);
            eventLogViewHolder.tvName.setText(eventLog.getName());
            eventLogViewHolder.tvGender.setText(asGenderString(eventLog.getGender()));
            setStatus(eventLogViewHolder, eventLog);

            eventLogViewHolder.ivSelect.setVisibility(isInBatchDeleteMode ? View.VISIBLE : View.GONE);
            eventLogViewHolder.setValue(eventLog);

            final String eventPicturePath = eventLog.getEventPicturePath();
            // Uses the event picture only when FileUtils.available reports more than zero for its
            // path; otherwise the default drawable is loaded into the same view.
            if (FileUtils.available(eventPicturePath) > 0) {
                GlideApp.with(mInflater.getContext().getApplicationContext())
                        .load(eventPicturePath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning true tells Glide the failure is handled, so the
                                // target's own failure handling is not run.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide go on and set the loaded drawable on
                                // the image view.
                                return false;
                            }
                        }).into(eventLogViewHolder.ivPicture);
            } else {
                GlideApp.with(mInflater.getContext().getApplicationContext())
                        .load(R.drawable.data_ic_default_event_picture)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(eventLogViewHolder.ivPicture);
            }

            eventLogViewHolder.setSelected(eventLog.isSelected());

            // The tag is rewritten on each bind so the click handler reads the row's current
            // position.
            eventLogViewHolder.tvDelete.setTag(position);
            eventLogViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap only switches the label to the confirm text and fades it in; the
                    // second tap closes the swipe layout and reports the delete only if the layout
                    // still reports open status at that point.
                    if (eventLogViewHolder.mConfirmDeletion) {
                        eventLogViewHolder.sdlView.setSelected(false);
                        eventLogViewHolder.sdlView.smoothClose(true);
                        if (mCallback != null && eventLogViewHolder.sdlView.isOpenStatus()) {
                            int position = (int) v.getTag();
                            final EventLog eventLog = mEventLogs.get(position);
                            mCallback.onMenuDeleteClick(eventLog, position);
                        }
                    } else {
                        eventLogViewHolder.tvDelete.setText(R.string.confirm_deletion);
                        eventLogViewHolder.mConfirmDeletion = true;
                        ViewHelper.fadeInView(mContextRef.get(), eventLogViewHolder.tvDelete);
                    }
                }
            });

            // Entering batch mode drops any pending delete confirmation so the button shows the
            // plain delete label again.
            if (isInBatchDeleteMode) {
                eventLogViewHolder.mConfirmDeletion = false;
            }

            eventLogViewHolder.tvDelete.setText(eventLogViewHolder.mConfirmDeletion ? R.string.confirm_deletion : R.string.delete);

            eventLogViewHolder.sdlView.setTag(position);
            // add returns false for a layout that already has the listener, so rebinding a
            // recycled row does not stack listeners; the listener reads the position from the
            // layout tag for that reason.
            if (mListenedLayouts.add(eventLogViewHolder.sdlView)) {
            eventLogViewHolder.sdlView.addListener(new SwipeDragLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeDragLayout layout) {

                }

                @Override
                public void onOpened(SwipeDragLayout layout) {
                    // Opening or closing the swipe layout always resets the confirmation step, so
                    // a delete needs two fresh taps after each swipe.
                    eventLogViewHolder.mConfirmDeletion = false;
                    eventLogViewHolder.tvDelete.setText(R.string.delete);
                    layout.setSelected(true);
                }

                @Override
                public void onStartClose(SwipeDragLayout layout) {

                }

                @Override
                public void onClosed(SwipeDragLayout layout) {
                    eventLogViewHolder.mConfirmDeletion = false;
                    layout.setSelected(false);
                }

                @Override
                public void onUpdate(SwipeDragLayout layout, float leftOffset) {

                }

                @Override
                public void onCancel(SwipeDragLayout layout) {

                }

                @Override
                public void onClick(SwipeDragLayout layout) {
                    // Taps that arrive while the parent RecyclerView is still scrolling are
                    // ignored.
                    if (layout.getParent() != null && layout.getParent() instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) layout.getParent();
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            return;
                        }
                    }
                    int position = (int) layout.getTag();
                    final EventLog eventLog = mEventLogs.get(position);
                    // In batch mode a tap flips the row's selection and reports select-all or
                    // deselect-all depending on whether every non-null log is now selected;
                    // outside batch mode a tap reaches onItemClick only while the row is not
                    // swiped open.
                    if (isInBatchDeleteMode) {
                        eventLog.setSelected(!eventLog.isSelected());
                        eventLogViewHolder.setSelected(eventLog.isSelected());
                        if (mCallback != null) {
                            if (isSelectAll()) {
                                mCallback.onSelectAll();
                            } else {
                                mCallback.onDeselectAll();
                            }
                        }
                    } else if (mCallback != null && !eventLogViewHolder.sdlView.isOpenStatus()) {
                        mCallback.onItemClick(eventLog, position);
                    }
                }
            });
            }

            // Swiping is allowed only when logs are deletable and batch mode is off; setDeletable
            // changes take effect on the next bind.
            eventLogViewHolder.sdlView.setSwipeEnabled(mIsDeletable && !isInBatchDeleteMode);
            eventLogViewHolder.sdlView.setClickToClose(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row appended by addLoadingView.
        return mEventLogs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mEventLogs != null ? mEventLogs.size() : 0;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Replaces the contents of the held list without notifying the RecyclerView, so callers must
     * request the refresh themselves.
     */
    public void setEventLogs(List<EventLog> eventLogList) {
        if (mEventLogs == null) {
            mEventLogs = new ArrayList<>();
        }
        mEventLogs.clear();
        if (eventLogList != null) {
            mEventLogs.addAll(eventLogList);
        }
    }

    /**
     * Appends a page without notifying the RecyclerView; when select-all is not requested, the
     * callback hears onDeselectAll, as the new unselected logs end the all-selected state.
     */
    public void addEventLogs(List<EventLog> eventLogList) {
        if (mEventLogs == null) {
            mEventLogs = new ArrayList<>();
        }
        if (!ListUtils.isEmpty(eventLogList)) {
            if (mSelectAllRequested) {
                for (EventLog eventLog : eventLogList) {
                    eventLog.setSelected(true);
                }
            } else if (mCallback != null) {
                mCallback.onDeselectAll();
            }
            mEventLogs.addAll(eventLogList);
        }
    }

    public EventLog getItemAtPosition(int position) {
        return mEventLogs.get(position);
    }

    /**
     * Posting defers the change to the handler's thread; with 20 logs, a null goes in at index 20
     * and notifyItemInserted(20) is sent.
     */
    public void addLoadingView() {
        // add the loading item via the handler
        mHandler.post(new Runnable() {
            public void run() {
                mEventLogs.add(null);
                notifyItemInserted(mEventLogs.size() - 1);
            }
        });
    }

    /**
     * Expects the last entry to be the loading row; going from 21 entries to 20, the removal is
     * notified at index 20, which is the new size.
     */
    public void removeLoadingView() {
        //Remove loading item
        mEventLogs.remove(mEventLogs.size() - 1);
        notifyItemRemoved(mEventLogs.size());
    }

    /**
     * Loading rows are skipped, and an empty list counts as all selected.
     */
    public boolean isSelectAll() {
        for (EventLog eventLog : mEventLogs) {
            if (eventLog != null && !eventLog.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        // The flag is set even when the list is empty, so logs added later still start selected.
        mSelectAllRequested = true;
        if (mEventLogs != null && !mEventLogs.isEmpty()) {
            for (int i = 0, N = mEventLogs.size(); i < N; i++) {
                EventLog eventLog = mEventLogs.get(i);
                if (eventLog != null) {
                    eventLog.setSelected(true);
                    mEventLogs.set(i, eventLog);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        mSelectAllRequested = false;
        if (mEventLogs != null && !mEventLogs.isEmpty()) {
            for (int i = 0, N = mEventLogs.size(); i < N; i++) {
                EventLog eventLog = mEventLogs.get(i);
                if (eventLog != null) {
                    eventLog.setSelected(false);
                    mEventLogs.set(i, eventLog);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setDeletable(boolean deletable) {
        mIsDeletable = deletable;
    }

    /**
     * Does nothing when the mode is unchanged; leaving batch mode clears every selection through
     * deselectAll, which also rebinds, while entering only rebinds so the selection marks appear.
     */
    public void setInBatchDeleteMode(boolean inBatchDeleteMode) {
        if (isInBatchDeleteMode != inBatchDeleteMode) {
            isInBatchDeleteMode = inBatchDeleteMode;
            if (!isInBatchDeleteMode) {
                deselectAll();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns a new list in display order, skipping loading rows and unselected logs.
     */
    public List<EventLog> getSelectedEventLogs() {
        final List<EventLog> eventLogs = new ArrayList<>();
        if (mEventLogs != null && !mEventLogs.isEmpty()) {
            for (EventLog eventLog : mEventLogs) {
                if (eventLog != null && eventLog.isSelected()) {
                    eventLogs.add(eventLog);
                }
            }
        }
        return eventLogs;
    }

    public boolean isSelectAllRequested() {
        return mSelectAllRequested;
    }

    public interface Callback {
        void onSelectAll();

        void onDeselectAll();

        void onItemClick(EventLog eventLog, int position);

        void onMenuDeleteClick(EventLog eventLog, int position);
    }

}
