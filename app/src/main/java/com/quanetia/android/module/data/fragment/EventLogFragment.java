/*
 * Shows a paged list of event logs of one type and lets the user filter it, open details, and
 * delete single, selected or all entries. An EventLogPresenter does the loading and deleting and
 * calls back into the View methods here. The type moves from the argument Bundle into the
 * presenter in onCreate, and the views and adapter are set up in onViewCreated before the
 * presenter starts. The fragment itself calls onEnter only when it is resumed, visible to the
 * user, and its parent EventLogTabFragment has started. mFirstLoaded limits this to one load until
 * onLeave, resetState or onDestroyView clears it. The toolbar menu, navigation button and
 * select-all row follow the presenter's delete mode; without a toolbar of its own, menu and
 * navigation updates go to the parent tab fragment.
 */
package com.quanetia.android.module.data.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.config.SettingManager;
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

/**
 * Displays the list of event logs.
 */
public class EventLogFragment extends ZKBioIdFragment implements EventLogContract.View, EventLogAdapter.Callback{
    /**
     * Used both as the argument key for the log type and as the Intent extra that passes the type
     * to DataFilteringActivity.
     */
    public static final String EXTRA_KEY_TYPE = "type";

    /**
     * Matched in onActivityResult to pick out the result coming back from the filtering screen.
     */
    private static final int REQUEST_CODE_SET_FILTER_TYPE = 100;

    /**
     * The layout may have no toolbar; when this stays null, menu and navigation-button updates are
     * delegated to the parent EventLogTabFragment.
     */
    @Nullable
    @BindView(R2.id.toolbar)
    Toolbar mToolbar;
    @BindView(R2.id.lly_select_all)
    LinearLayout mSelectAllLayout;
    @BindView(R2.id.iv_select_all)
    ImageView mSelectAllView;
    @BindView(R2.id.rcv_event_log)
    EmptyRecyclerView mRecyclerView;
    @BindView(R2.id.tv_empty_event_log)
    View mEmptyView;

    private EventLogAdapter mAdapter;
    private RecyclerViewLoadMoreScroll mScrollListener;

    /**
     * Without delete permission every item is refused with a no-permission message and false is
     * returned, so the click is not consumed; edit enters delete mode and delete removes the
     * selection.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!isDeletable()) {
                showNoPermission();
                return false;
            }

            int id = item.getItemId();
            if (R.id.action_edit == id) {
                performEdit();
                return true;
            }

            if (R.id.action_delete == id) {
                performDelete();
                return true;
            }

            return false;
        }
    };

    /**
     * Created at field initialization with this fragment as its view, which is why setPresenter
     * below ignores its argument.
     */
    private EventLogContract.Presenter mPresenter = new EventLogPresenter(this);

    /**
     * The type goes into the arguments Bundle rather than a field so the framework restores it
     * when it recreates the fragment; onCreate reads it back.
     */
    public static EventLogFragment newInstance(Context context, int type, String title) {
        EventLogFragment eventLogFragment = new EventLogFragment();
        eventLogFragment.setLabel(title);

        Bundle args = new Bundle();
        args.putInt(EXTRA_KEY_TYPE, type);
        eventLogFragment.setArguments(args);

        return eventLogFragment;
    }

    @Override
    public void setPresenter(EventLogContract.Presenter presenter) {
    }

    /**
     * mFirstLoaded guards onEnter; mHasStarted is true while the fragment is visible to the user;
     * mResumed is true between onResume and onPause.
     */
    private boolean mFirstLoaded = false;
    private boolean mHasStarted = false;
    private boolean mResumed = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This method and onResume each check the other's flag, so whichever of the two events
        // happens last triggers onEnter.
        if (isVisibleToUser) {
            mHasStarted = true;
            if (mResumed
                && getEventLogTabFragment() != null
                && getEventLogTabFragment().hasStarted()) {
                setCurrentOperatorType(SettingManager.getDefault().getLoginOperatorType(getContext()));
                onEnter();
            }
        } else {
            // Becoming hidden leaves delete mode, but only once per visible period, because
            // mHasStarted is reset here.
            if (mHasStarted) {
                mHasStarted = false;
                mPresenter.setInDeleteMode(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to type 1 when there are no arguments or the key is absent.
        int type = 1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(EXTRA_KEY_TYPE, type);
        }

        mPresenter.setType(type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_event_log, container, false);
        // Binding before returning fills the @BindView fields before onViewCreated uses them in
        // initView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        initData();

        // Started only after initData attaches the adapter, which showEventLogs and addEventLogs
        // use without a null check.
        mPresenter.start();
    }

    private void initView(View view) {
        if (mToolbar != null) {
            // Clearing the menu and then calling updateOptionsMenu sets edit and delete visibility
            // from the current permission and mode.
            mToolbar.getMenu().clear();
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

            View navButton = mToolbar.findViewById(R.id.toolbar_navigation);
            expandViewTouchDelegate(navButton, 8, 8, 4, 4);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogFragment.this.onBackPressed();
                }
            });

            TextView titleText = (TextView) view.findViewById(R.id.toolbar_title);
            if (titleText != null) {
                titleText.setText(R.string.data_event_log);
            }

            updateOptionsMenu();
        } else if (getEventLogTabFragment() != null) {
            getEventLogTabFragment().updateOptionsMenu();
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mScrollListener = new RecyclerViewLoadMoreScroll(layoutManager);
        // When the presenter reports nothing more to load, the scroll listener is marked loaded at
        // once, because no loadMoreEventLogs call will report back through setLoaded.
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

        expandViewTouchDelegate(mSelectAllLayout, 8, 8, 0, 8);
    }

    private void initData() {
        // Starts with no list; the deletable flag given here is refreshed in onEnter, once the
        // operator type has been set.
        mAdapter = new EventLogAdapter(getContext(), null, isDeletable());
        mAdapter.setCallback(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the check so that a setUserVisibleHint arriving later in this resumed period
        // can start loading.
        mResumed = true;

        if (mHasStarted
            && getEventLogTabFragment() != null
            && getEventLogTabFragment().hasStarted()) {
                setCurrentOperatorType(SettingManager.getDefault().getLoginOperatorType(getContext()));
                this.onEnter();
            }
    }

    @Override
    public void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The extra is read only for this request code with RESULT_OK, so a cancelled filter
        // screen leaves the current filter unchanged.
        if (requestCode == REQUEST_CODE_SET_FILTER_TYPE
            && resultCode == Activity.RESULT_OK) {
                FilterType filterType = data.getParcelableExtra("extra_key_filter_type");
                mPresenter.setFiltering(filterType);
        }
    }

    @Override
    public void onDestroyView() {
        mPresenter.stop();
        // Resetting the flag lets a recreated view load again on the next onEnter; detaching the
        // adapter releases it from the view being destroyed.
        mFirstLoaded = false;
        mRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    private void deleteEventLogInBatch() {
        List<EventLog> eventLogList = mAdapter.getSelectedEventLogs();
        // A null or empty selection sends nothing to the presenter.
        if (eventLogList != null && !eventLogList.isEmpty()) {
            mPresenter.deleteEventLogs(eventLogList);
        }
    }

    public void updateOptionsMenu() {
        if (mToolbar != null) {
            Menu menu = mToolbar.getMenu();

            MenuItem edit = menu.findItem(R.id.action_edit);
            if (edit != null) {
                // Edit shows outside delete mode and delete shows inside it; both stay hidden
                // without permission.
                edit.setVisible(isDeletable() && !mPresenter.isInDeleteMode());
            }

            MenuItem delete = menu.findItem(R.id.action_delete);
            if (delete != null) {
                delete.setVisible(isDeletable() && mPresenter.isInDeleteMode());
            }
        } else if (getEventLogTabFragment() != null) {
            getEventLogTabFragment().updateOptionsMenu();
        }
    }

    public boolean isInDeleteMode() {
        return mPresenter.isInDeleteMode();
    }

    public void performEdit() {
        mPresenter.setInDeleteMode(true);
    }

    public void performDelete() {
        // Example: with select-all checked and 20 items shown, having no filter, filter type 0, or
        // no further pages leads to clearEventLogs; with filter type 2 and more pages left, only
        // the loaded, selected items go through batch delete.
        if (mSelectAllView.isSelected()
            && mAdapter.isSelectAllRequested()
            && mAdapter.getItemCount() > 0) {
                FilterType filterType = mPresenter.getFiltering();
                if (filterType == null
                    || filterType.getType() == 0
                    || !mPresenter.shouldLoad()) {
                        mPresenter.clearEventLogs();
                        return;
                    }
            }

        deleteEventLogInBatch();
    }

    public void onEnter() {
        if (!mFirstLoaded) {
            mPresenter.setFiltering(null);
            mPresenter.setInDeleteMode(false);

            setCurrentOperatorType(SettingManager.getDefault().getLoginOperatorType(getContext()));
            if (mAdapter != null) {
                mAdapter.setDeletable(isDeletable());
            }

            // The empty view is detached while loading so the empty message is not shown before
            // results arrive; showEventLogs and showNoEventLogs attach it again.
            mRecyclerView.setEmptyView(null);
            mPresenter.loadEventLogs();

            mFirstLoaded = true;
        }
    }


    /**
     * Clearing the flag makes the next onEnter reload from scratch with no filter.
     */
    public void onLeave() {
        mPresenter.setFiltering(null);
        mFirstLoaded = false;
    }

    public void resetState() {
        mFirstLoaded = false;
    }

    @Nullable
    public EventLogTabFragment getEventLogTabFragment() {
        // The cast assumes the parent is an EventLogTabFragment or absent; any other parent type
        // throws ClassCastException.
        return (EventLogTabFragment) getParentFragment();
    }

    public void updateNaviButtonState(boolean reState) {
        if (mToolbar != null) {
            View navi = mToolbar.findViewById(R.id.toolbar_navigation);
            navi.setVisibility(reState ? View.VISIBLE : View.GONE);
        } else if (getEventLogTabFragment() != null) {
            getEventLogTabFragment().updateNaviButtonState(reState);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves delete mode and consumes the event; only outside delete mode does it
        // reach the base class.
        if (mPresenter.isInDeleteMode()) {
            mPresenter.setInDeleteMode(false);
            return true;
        }

        return super.onBackPressed();
    }

    @OnClick({R2.id.lly_select_all,
        R2.id.search_view})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lly_select_all) {
            // Toggles the icon's selected state, then makes the adapter select or deselect every
            // item to match.
            mSelectAllView.setSelected(!mSelectAllView.isSelected());
            if (mAdapter != null) {
                if (mSelectAllView.isSelected()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselectAll();
                }
            }

            return;
        }

        if (id == R.id.search_view) {
            showFilteringPopUpMenu();
            return;
        }
    }

    @Override
    public void showEventLogs(List<EventLog> eventLogs) {
        mRecyclerView.setEmptyView(mEmptyView);

        // Replaces the whole list, whereas addEventLogs appends a loaded page to it.
        mAdapter.setEventLogs(eventLogs);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addEventLogs(List<EventLog> eventLogList) {
        mAdapter.addEventLogs(eventLogList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFilteringPopUpMenu() {
        // The current type is passed on; the chosen FilterType returns through onActivityResult.
        Intent intent = new Intent(getContext(), DataFilteringActivity.class)
                .putExtra(EXTRA_KEY_TYPE, mPresenter.getType());

        startActivityForResult(intent, REQUEST_CODE_SET_FILTER_TYPE);
    }

    @Override
    public void showDetailsUi(EventLog eventLog) {
        Intent intent = new Intent(getContext(), DataEventLogDetailActivity.class);
        // Both the id and the type are sent, so the detail screen gets the entry and its kind.
        intent.putExtra(DataEventLogDetailActivity.EXTRA_EVENT_ID, eventLog.getId());
        intent.putExtra(DataEventLogDetailActivity.EXTRA_EVENT_TYPE, eventLog.getType());
        startActivity(intent);
    }

    @Override
    public void showNoEventLogs() {
        mRecyclerView.setEmptyView(mEmptyView);
    }

    @Override
    public void updateActionViewState(boolean show) {
        // Hiding the select-all row also unchecks it, so the next delete session does not begin
        // with everything marked.
        if (mSelectAllLayout != null) {
            mSelectAllLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                mSelectAllView.setSelected(false);
            }
        }

        updateNaviButtonState(show);

        // The adapter's batch mode and the menu visibility are updated only once the adapter
        // exists.
        if (mAdapter != null) {
            mAdapter.setInBatchDeleteMode(show);
            updateOptionsMenu();
        }
    }

    @Override
    public void showDeleteCompletedMessage(boolean successful) {
        if (successful) {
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
        // Permission is checked again for each swipe-menu delete, because the adapter's deletable
        // flag is set only when it is created and in onEnter.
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
}
