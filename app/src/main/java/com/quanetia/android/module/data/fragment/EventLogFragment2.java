/*
 * Shows one type of event log in a paged, scrolling list with single-row and batch deletion, as
 * the view side of a presenter pair. The constructor creates the presenter and onCreate gives it
 * the log type from the arguments. onViewCreated builds the list and adapter before starting the
 * presenter, which then calls back into the show, add and loading methods here. Loading depends on
 * visibility: setUserVisibleHint and onResume both lead to onEnter, which loads once per visit
 * until onLeave, resetState or onDestroyView clears mFirstLoaded. The adapter reports row clicks
 * and select-all changes through the callback methods, and those are passed on to the presenter.
 */
package com.quanetia.android.module.data.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.R2;
import com.quanetia.android.module.data.activity.DataEventLogDetailActivity;
import com.quanetia.android.module.data.activity.DataFilteringActivity;
import com.quanetia.android.module.data.adapter.EventLogAdapter;
import com.quanetia.android.module.data.adapter.OnLoadMoreListener;
import com.quanetia.android.module.data.adapter.RecyclerViewLoadMoreScroll;
import com.quanetia.android.module.data.contract.EventLogContract;
import com.quanetia.android.module.data.model.EventLog;
import com.quanetia.android.module.data.model.FilterType;
import com.quanetia.android.module.data.presenter.EventLogPresenter;

import java.util.List;

public class EventLogFragment2 extends ZKBioIdFragment implements
        EventLogContract.View, EventLogAdapter.Callback {

    @BindView(R2.id.list)
    EmptyRecyclerView mRecyclerView;

    @BindView(R2.id.iv_select_all)
    ImageView mSelectAllView;

    @BindView(R2.id.lly_select_all)
    LinearLayout mSelectAllLayout;

    /**
     * Placeholder the list shows when it has no rows. onEnter detaches it, and it is attached
     * again only when a load reports back.
     */
    @BindView(R2.id.emptyView)
    View mEmptyView;

    private EventLogAdapter mAdapter;
    private RecyclerViewLoadMoreScroll mScrollListener;

    /**
     * Set by onEnter after the first load of the current visit. While it is true, further onEnter
     * calls do nothing, so clearing it is what forces a fresh load.
     */
    private boolean mFirstLoaded = false;
    /**
     * True from when the page becomes visible until it is hidden again. onResume checks it so that
     * a resumed but hidden page does not load.
     */
    private boolean mHasStarted = false;
    private boolean mIsVisibleToUser;

    private EventLogContract.Presenter mPresenter;

    /**
     * Argument key for the log type. It is also used as the extra key when the filter screen is
     * opened.
     */
    public static final String EXTRA_KEY_TYPE = "type";
    private static final int REQUEST_CODE_SET_FILTER_TYPE = 100;

    /**
     * The log type goes into the arguments rather than a field, so it is still there when the
     * fragment is re-created from its arguments.
     */
    public static EventLogFragment2 newInstance(Context context, int type, String label) {
        EventLogFragment2 fragment = new EventLogFragment2();
        fragment.setLabel(label);

        Bundle args = new Bundle();
        args.putInt(EXTRA_KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter exists before any lifecycle call, so onCreate can set its type and
     * isInDeleteMode can answer before the view is built.
     */
    public EventLogFragment2() {
        mPresenter = new EventLogPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to type 1 when there are no arguments or no type entry.
        int type = 1;
        if (args != null) {
            type = args.getInt(EXTRA_KEY_TYPE, 1);
        }
        mPresenter.setType(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_event_log, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. The list and scroll listener must exist before the adapter is
        // attached, and both must exist before start lets the presenter push data.
        initView(view);
        initData();
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page already marked visible loads on resume. A hidden page in the pager waits for
        // setUserVisibleHint.
        if (mHasStarted) {
            onEnter();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the filter screen. The chosen filter goes to the presenter; any other result
        // leaves the current filter in place.
        if (requestCode == REQUEST_CODE_SET_FILTER_TYPE && resultCode == Activity.RESULT_OK) {
            FilterType filterType = data.getParcelableExtra("extra_key_filter_type");
            mPresenter.setFiltering(filterType);
        }
    }

    @Override
    public void onDestroyView() {
        mPresenter.stop();
        // Cleared so that the next view runs the first load in onEnter again.
        mFirstLoaded = false;

        // Detaching the adapter makes the list drop its reference to it before the view goes away.
        mRecyclerView.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void setPresenter(EventLogContract.Presenter presenter) {

    }

    public void updateOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    public boolean isInDeleteMode() {
        return mPresenter.isInDeleteMode();
    }

    public void performEdit() {
        mPresenter.setInDeleteMode(true);
    }

    /**
     * A full clear happens only when select-all is on, the adapter confirms it and the list is not
     * empty. In that case the whole log is cleared if there is no filter, the filter type is 0, or
     * shouldLoad is false; otherwise only the selected rows are removed. Example: select-all with
     * a null filter goes to clearEventLogs, while select-all under a filter of type 2 with
     * shouldLoad true goes to the batch path.
     */
    public void performDelete() {
        if (mSelectAllView.isSelected() && mAdapter.isSelectAllRequested()
                && mAdapter.getItemCount() > 0) {
            FilterType filtering = mPresenter.getFiltering();
            if (filtering == null || filtering.getType() == 0
                    || !mPresenter.shouldLoad()) {
                mPresenter.clearEventLogs();
            } else {
                deleteEventLogInBatch();
            }
        } else {
            deleteEventLogInBatch();
        }
    }

    /**
     * Resets the filter and delete mode, refreshes the adapter's deletable flag, and starts a
     * load. The empty view is removed first so it does not flash before the first result;
     * showEventLogs or showNoEventLogs puts it back.
     */
    public void onEnter() {
        if (!mFirstLoaded) {
            mPresenter.setFiltering(null);
            mPresenter.setInDeleteMode(false);

            if (mAdapter != null) {
                mAdapter.setDeletable(isDeletable());
            }

            mRecyclerView.setEmptyView(null);
            mPresenter.loadEventLogs();

            mFirstLoaded = true;
        }
    }

    /**
     * Drops the filter and re-arms onEnter, so coming back to this page shows a freshly loaded,
     * unfiltered list.
     */
    public void onLeave() {
        mPresenter.setFiltering(null);

        mFirstLoaded = false;
    }

    public void resetState() {
        mFirstLoaded = false;
    }

    /**
     * In delete mode, Back only leaves delete mode and reports the press as handled. Outside
     * delete mode it returns false so the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (mPresenter.isInDeleteMode()) {
            mPresenter.setInDeleteMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void showEventLogs(List<EventLog> dataset) {
        // Attaches the placeholder removed in onEnter again, then replaces the whole dataset.
        mRecyclerView.setEmptyView(mEmptyView);
        mAdapter.setEventLogs(dataset);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addEventLogs(List<EventLog> eventLogs) {
        // Appends another page of logs to the rows already shown, as used by load-more.
        mAdapter.addEventLogs(eventLogs);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFilteringPopUpMenu() {
        // Passes the current log type to the filter screen. The chosen filter comes back through
        // onActivityResult under REQUEST_CODE_SET_FILTER_TYPE.
        startActivityForResult(new Intent(getContext(), DataFilteringActivity.class)
                .putExtra(EXTRA_KEY_TYPE, mPresenter.getType()), REQUEST_CODE_SET_FILTER_TYPE);
    }

    @Override
    public void showDetailsUi(EventLog eventLog) {
        // The detail screen receives only the event's id and type.
        Intent intent = new Intent(getContext(), DataEventLogDetailActivity.class);
        intent.putExtra(DataEventLogDetailActivity.EXTRA_EVENT_ID, eventLog.getId());
        intent.putExtra(DataEventLogDetailActivity.EXTRA_EVENT_TYPE, eventLog.getType());

        startActivity(intent);
    }

    @Override
    public void showNoEventLogs() {
        mRecyclerView.setEmptyView(mEmptyView);
    }

    /**
     * Called by the presenter when delete mode changes. True shows the select-all bar and puts the
     * adapter into batch mode. False hides the bar and clears the select-all icon, so the next
     * batch starts unselected. The null checks skip work when the view or adapter is not set up.
     */
    @Override
    public void updateActionViewState(boolean showSelectAllLayout) {
        if (mSelectAllLayout != null) {
            mSelectAllLayout.setVisibility(showSelectAllLayout ? View.VISIBLE : View.GONE);
            if (!showSelectAllLayout) {
                mSelectAllView.setSelected(false);
            }
        }

        if (mAdapter != null) {
            mAdapter.setInBatchDeleteMode(showSelectAllLayout);
            // Asks the host to rebuild its menu so the edit and delete items match the new mode.
            updateOptionsMenu();
        }
    }

    @Override
    public void showDeleteCompletedMessage(boolean success) {
        if (success) {
            ToastUtils.showOk(getContext(), R.string.data_delete_event_log_success);
        } else {
            ToastUtils.showError(getContext(), R.string.data_delete_event_log_failure);
        }
    }

    @Override
    public void addLoadingView() {
        if (mAdapter != null) {
            mAdapter.addLoadingView();
        }
    }

    @Override
    public void removeLoadingView() {
        if (mAdapter != null) {
            mAdapter.removeLoadingView();
        }
    }

    @Override
    public void setLoaded() {
        // Passed on to the scroll listener so it leaves its loading state. The listener is null
        // until initView has run.
        if (mScrollListener != null) {
            mScrollListener.setLoaded();
        }
    }

    @Override
    public void onItemClick(EventLog eventLog, int position) {
        mPresenter.openDetails(eventLog);
    }

    @Override
    public void onMenuDeleteClick(EventLog eventLog, int position) {
        // Checks permission for a single-row delete here and shows a notice instead of calling the
        // presenter.
        if (!isDeletable()) {
            showNoPermission();
            return;
        }
        mPresenter.deleteEventLog(eventLog);
    }

    @Override
    public void onSelectAll() {
        mSelectAllView.setSelected(true);
    }

    @Override
    public void onDeselectAll() {
        mSelectAllView.setSelected(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, the page is marked started and loads now if already resumed; otherwise
        // onResume does the load. When hidden, it leaves delete mode, but only if the page had
        // been started.
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            mHasStarted = true;
            if (isResumed()) {
                onEnter();
            }
        } else if (mHasStarted) {
            mHasStarted = false;
            mPresenter.setInDeleteMode(false);
        }
    }

    @OnClick({R2.id.lly_select_all, R2.id.search_view})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lly_select_all) {
            // Toggles the icon first, then applies the new state to every row through the adapter.
            mSelectAllView.setSelected(!mSelectAllView.isSelected());
            if (mAdapter != null) {
                if (mSelectAllView.isSelected()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselectAll();
                }
            }
        } else if (id == R.id.search_view) {
            showFilteringPopUpMenu();
        }
    }

    private void initView(View view) {
        getActivity().invalidateOptionsMenu();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Load-more first asks the presenter whether to load. If not, it marks loading finished at
        // once so the listener is not left waiting.
        mScrollListener = new RecyclerViewLoadMoreScroll(layoutManager);
        mScrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mPresenter.shouldLoad()) {
                    mPresenter.loadMoreEventLogs();
                } else {
                    mScrollListener.setLoaded();
                }
            }
        });
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Widens the select-all bar's touch area through the base-class helper, leaving one side
        // at 0.
        expandViewTouchDelegate(mSelectAllLayout, 8, 8, 0, 8);
    }

    private void initData() {
        // The adapter starts with no rows. The deletable flag is read once here and refreshed on
        // every onEnter.
        mAdapter = new EventLogAdapter(getContext(), null, isDeletable());
        mAdapter.setCallback(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void deleteEventLogInBatch() {
        // Does nothing when no rows are selected, so the presenter never receives an empty batch.
        List<EventLog> eventLogs = mAdapter.getSelectedEventLogs();
        if (eventLogs == null || eventLogs.isEmpty()) {
            return;
        }
        mPresenter.deleteEventLogs(eventLogs);
    }

    public boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }
}
