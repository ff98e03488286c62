/*
 * Shows the blacklist as a searchable, alphabetically indexed list with per-row view, edit and
 * delete, a batch-delete mode with select-all, and spreadsheet import and export. All data work
 * goes through the BlacklistContract presenter; it calls back into the View methods at the bottom
 * (showBlacklists, removeDeletedBlacklists, the completion messages) to update the adapter, index
 * bar and header decoration together. Reloads come from onResume, search text changes, results of
 * the add and edit pages, and blacklist table change notifications, which are throttled to one per
 * two seconds. The flags mFirstLoad and mRejectToRefresh coordinate these triggers so a returning
 * import or export picker does not start a redundant reload.
 */
package com.quanetia.android.module.personnel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.db.TableFilter;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.gui.view.OnRecyclerViewItemSelectedListener;
import com.quanetia.android.gui.view.OnRecyclerViewMenuItemClickListener;
import com.quanetia.android.gui.widget.SearchView;
import com.quanetia.android.gui.widget.indexbar.IndexBar;
import com.quanetia.android.gui.widget.indexbar.suspension.SuspensionDecoration;
import com.quanetia.android.module.personnel.adapter.BlacklistAdapter;
import com.quanetia.android.module.personnel.contract.BlacklistContract;
import com.quanetia.android.module.personnel.model.BlacklistBean;
import com.quanetia.android.module.personnel.presenter.BlacklistPresenter;

import java.util.List;

/**
 * 黑名单
 * */
@Route(path = "/personnel/activity_blacklist")
public class BlacklistActivity extends ZKBioIdActivity implements BlacklistContract.View, SearchView.OnQueryTextListener, OnRecyclerViewItemClickListener, OnRecyclerViewMenuItemClickListener, OnRecyclerViewItemSelectedListener {
    private static final int REQUEST_CODE_ADD_BLACKLIST = 100;
    private static final int REQUEST_CODE_EDIT_BLACKLIST = 101;
    private static final int REQUEST_CODE_PICK_IMPORT_FILE = 102;
    private static final int REQUEST_CODE_CHOOSE_EXPORT_FOLDER = 103;
    /**
     * Only used as a marker on mThrottleFirstHandler: its pending presence, not its handling,
     * marks the two-second throttle window in onTableChanged.
     */
    private static final int MESSAGE_UPDATE = 1025;

    private BlacklistContract.Presenter mPresenter;

    /**
     * Has no callback, so queued MESSAGE_UPDATE messages do nothing when delivered; they serve
     * purely as a timer that hasMessages can test.
     */
    private Handler mThrottleFirstHandler = new Handler();
    private BlacklistAdapter mAdapter;
    /**
     * True from creation until the first onResume load is requested; while true, table change
     * notifications are ignored and onResume passes true to the presenter.
     */
    private boolean mFirstLoad = true;
    /**
     * Set when an import or export picker returns so the following onResume and the next search
     * text change skip their reload; each of those paths clears it again, so it suppresses one
     * refresh.
     */
    private boolean mRejectToRefresh = false;
    private SuspensionDecoration mItemDecoration;

    @BindView(R.id.searchView) SearchView mSearchView;
    @BindView(R.id.list) EmptyRecyclerView mRecyclerView;
    @BindView(R.id.dummyFocusableView) View mDummyFocusableView;
    @BindView(R.id.indexBar) IndexBar mIndexBar;
    @BindView(R.id.indexHint) TextView mIndexHintView;
    @BindView(R.id.emptyView) View mEmptyView;
    @BindView(R.id.addView) @Nullable View mAddView;
    @BindView(R.id.addIcon) @Nullable ImageView mAddImage;
    @BindView(R.id.addLabel) @Nullable TextView mAddLabel;
    @BindView(R.id.selectAllPanel) View mSelectAllPanel;
    @BindView(R.id.selectAllView) CheckBox mSelectAllView;
    @BindView(R.id.bottomButtonPanel) View mBottomButtonPanel;

    private void setupUIs() {
        mSearchView.setHint(R.string.personnel_search_blacklist_hint);
        mSearchView.setOnQueryTextListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyView);

        mItemDecoration = new SuspensionDecoration(this, null);
        mItemDecoration.setColorTitleBg(getResources().getColor(R.color.personnel_index_item_decoration_background));
        mItemDecoration.setColorTitleFont(getResources().getColor(R.color.personnel_index_item_decoration_text_color));
        mItemDecoration.setTitleFontSize(getResources().getDimensionPixelSize(R.dimen.personnel_index_item_decoration_text_size));
        mItemDecoration.setmTitleHeight(getResources().getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_height));
        mItemDecoration.setTitlePaddingLeft(getResources().getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_padding_left));
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mIndexBar.setmPressedShowTextView(mIndexHintView)
                .setNeedRealIndex(false)
                .setmLayoutManager(layoutManager);

        // The add views are optional in the layout, so they are configured only when present; the
        // icon and label are expected to exist whenever mAddView does.
        if (mAddView != null) {
            boolean editable = DeviceConfig.getDefault().isEditingBlacklistEnabled(this);
            mAddView.setVisibility(editable && isEnrollable() ? View.VISIBLE : View.GONE);
            mAddImage.setImageResource(R.drawable.personnel_ic_blacklist);
            mAddLabel.setText(R.string.personnel_add_blacklist);
        }

        // Re-runs onPrepareOptionsMenu; the adapter is still null here, so delete and export stay
        // hidden until showBlacklists supplies rows.
        invalidateOptionsMenu();
    }

    private void gotoAddBlacklistPage() {
        if (!isEnrollable()) {
            showNoPermission();
        } else {
            Intent intent = new Intent();
            // The add page is addressed by class name string and opened in enroll mode; an OK
            // result reloads the list in onActivityResult.
            intent.setClassName(getPackageName(), "com.quanetia.android.module.personnel.activity.AddBlacklistActivity");
            intent.putExtra(BlacklistDetailActivity.EXTRA_EDIT, BlacklistDetailActivity.MODE_ENROLL);
            startActivityForResult(intent, REQUEST_CODE_ADD_BLACKLIST);
        }
    }

    /**
     * The same detail page serves viewing and editing, chosen by the edit flag; both return under
     * REQUEST_CODE_EDIT_BLACKLIST so any OK result refreshes the list.
     */
    private void gotoEditBlacklistPage(long id, boolean edit) {
        Intent intent = new Intent(this, BlacklistDetailActivity.class);
        intent.putExtra(BlacklistDetailActivity.EXTRA_EDIT,
                edit ? BlacklistDetailActivity.MODE_EDIT : BlacklistDetailActivity.MODE_VIEW);
        intent.putExtra(BlacklistDetailActivity.EXTRA_BLACKLIST, id);
        startActivityForResult(intent, REQUEST_CODE_EDIT_BLACKLIST);
    }

    private void showDeleteView() {
        // Enters batch-selection mode: rows show selection state after the full rebind, and
        // select-all starts unchecked because nothing is selected yet.
        mAdapter.setDeleteInBatch(true);
        mAdapter.notifyDataSetChanged();
        mSelectAllPanel.setVisibility(View.VISIBLE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.VISIBLE);
    }

    private void hideDeleteView() {
        // Selections are cleared before leaving batch mode so no stale selection survives into the
        // next batch delete.
        mAdapter.deselectAll();
        mAdapter.setDeleteInBatch(false);
        mSelectAllPanel.setVisibility(View.GONE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_fragment_main);
        ButterKnife.bind(this);

        // The presenter is built with this view; setPresenter can later replace the reference.
        mPresenter = new BlacklistPresenter(this);
        mPresenter.start();

        setupUIs();
        mFirstLoad = true;
        mRejectToRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus off the search field so the soft keyboard is not raised on return to the
        // screen.
        mDummyFocusableView.requestFocus();
        // Reloads with the current search text on every resume, using the filter path when text is
        // present; the boolean is true only for the first load after creation.
        if (!mRejectToRefresh) {
            String query = mSearchView.getEditableText().toString();
            if (mFirstLoad) {
                if (TextUtils.isEmpty(query)) {
                    mPresenter.loadBlacklists(true);
                } else {
                    mPresenter.filterBlacklists(query, true);
                }
                mFirstLoad = false;
            } else {
                if (TextUtils.isEmpty(query)) {
                    mPresenter.loadBlacklists(false);
                } else {
                    mPresenter.filterBlacklists(query, false);
                }
            }
        }
        mRejectToRefresh = false;
    }

    @Override
    public void onStop() {
        // Clears the throttle window so the first table change after the screen comes back is not
        // dropped.
        mThrottleFirstHandler.removeMessages(MESSAGE_UPDATE);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and pages are ignored, which also keeps data from being read when it may
        // be null.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ADD_BLACKLIST:
            case REQUEST_CODE_EDIT_BLACKLIST:
                // Refreshes through the filter path with the current search text, which may be
                // empty, so the list keeps the user's filter after adding or editing.
                mPresenter.filterBlacklists(mSearchView.getEditableText().toString(), false);
                break;
            case REQUEST_CODE_PICK_IMPORT_FILE:
                // Marks the next onResume, which follows this result, to skip its reload while the
                // import runs; the import callbacks reload afterwards.
                mRejectToRefresh = true;
                mPresenter.importBlacklist(data.getData());
                break;
            case REQUEST_CODE_CHOOSE_EXPORT_FOLDER:
                mRejectToRefresh = true;
                mPresenter.exportBlacklist(data.getData());
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blacklist, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean editable = DeviceConfig.getDefault().isEditingBlacklistEnabled(this);

        MenuItem menuItem = menu.findItem(R.id.action_add);
        if (menuItem != null) {
            menuItem.setVisible(editable && isEnrollable());
        }
        // Delete and export need at least one row in the adapter, so an empty list hides them;
        // each list change calls invalidateOptionsMenu to re-evaluate this.
        menu.findItem(R.id.action_delete).setVisible(editable && isDeletable() && mAdapter != null && mAdapter.getItemCount() > 0);
        // Import and export depend only on isEditable, unlike add and delete, which also require
        // the device-level blacklist editing switch.
        menu.findItem(R.id.action_import).setVisible(isEditable());
        menu.findItem(R.id.action_export).setVisible(isEditable() && mAdapter != null && mAdapter.getItemCount() > 0);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.action_add == id) {
            gotoAddBlacklistPage();
            return true;
        }
        if (R.id.action_delete == id) {
            if (!isDeletable()) {
                showNoPermission();
            } else {
                showDeleteView();
            }
            return true;
        }
        if (R.id.action_import == id) {
            pickImportFile();
            return true;
        }
        if (R.id.action_export == id) {
            chooseExportFolder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void pickImportFile() {
        // Opens a file picker through a custom action limited to xls and xlsx extensions; the
        // chosen Uri arrives in onActivityResult.
        Intent intent = new Intent("com.quanetia.android.common.action.GET_CONTENT");
        intent.putExtra("ext_filter", new String[]{"xls", "xlsx"});
        startActivityForResult(intent, REQUEST_CODE_PICK_IMPORT_FILE);
    }

    private void chooseExportFolder() {
        Intent intent = new Intent("com.quanetia.android.common.action.PICK_DOCUMENT");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXPORT_FOLDER);
    }

    /**
     * Deletes a single row immediately with no confirmation: the presenter removes it from storage
     * and the adapter drops it at position; the index bar and header decoration are then rebuilt
     * from the adapter's remaining list in a runnable posted to the index bar.
     */
    private void confirmDeleteBlacklist(final BlacklistBean blacklistBean, final int position) {
        if (mPresenter == null) {
            return;
        }

        mPresenter.deleteBlacklist(blacklistBean.getBlacklist());
        mAdapter.deleteBlacklist(position);
        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getBlacklistBeanList())
                        .invalidate();
                mItemDecoration.setmDatas(mAdapter.getBlacklistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });
        invalidateOptionsMenu();
    }

    @Override
    public TableFilterList getTableFilter() {
        // Returns one filter naming the blacklist table, the table whose changes onTableChanged
        // reacts to.
        TableFilterList filters = new TableFilterList();
        filters.add(new TableFilter("blacklist"));
        return filters;
    }

    /**
     * Throttle-first: the first change reloads and opens a 2000 ms window during which later
     * changes are dropped, not deferred. Example: changes at 0 s, 0.5 s and 1.9 s cause one reload
     * at 0 s; a change at 2.1 s reloads again.
     */
    @Override
    public void onTableChanged(String tableName) {
        if (mFirstLoad) {
            // ignore notifications while loading first time
            return;
        }

        if (mThrottleFirstHandler.hasMessages(MESSAGE_UPDATE)) {
            // ignore notifications in 2 s
            return;
        }
        mThrottleFirstHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 2000);

        String query = mSearchView.getEditableText().toString();

        if (!TextUtils.isEmpty(query)) {
            mPresenter.filterBlacklists(query, false);
        } else {
            mPresenter.loadBlacklists(false);
        }
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Releases the adapter's resources and detaches it from the list before the activity
            // is torn down.
            mAdapter.recycle();
        }
        mRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Optional lets binding succeed in layouts that lack addView.
     */
    @OnClick({R.id.addView, R.id.selectAllPanel, R.id.btnCancel, R.id.btnOk})
    @Optional
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.addView == viewId) {
            gotoAddBlacklistPage();
        } else if (R.id.selectAllPanel == viewId) {
            // Tapping the panel toggles the checkbox itself, then applies the new state to every
            // row.
            mSelectAllView.toggle();
            if (mSelectAllView.isChecked()) {
                mAdapter.selectAll();
            } else {
                mAdapter.deselectAll();
            }
        } else if (R.id.btnCancel == viewId) {
            hideDeleteView();
        } else if (R.id.btnOk == viewId) {
            // OK with nothing selected does nothing, so no empty delete request reaches the
            // presenter.
            if (!mAdapter.hasBlacklistsSelected()) {
                return;
            }
            if (!isDeletable()) {
                showNoPermission();
            } else {
                // The whole table is cleared only when every row is selected and the list shows
                // all stored entries; with a filter showing 5 of 20, selecting all deletes just
                // those 5 through deleteBlacklists.
                if (mAdapter.isSelectAll() && mAdapter.getItemCount() == mPresenter.getBlacklistTotalCount()) {
                    mPresenter.clearBlacklists();
                } else {
                    mPresenter.deleteBlacklists(mAdapter.getSelectedBlacklists());
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // reset focus
        mDummyFocusableView.requestFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters at once unless the skip flag is set; the flag is cleared after
        // every change so only one change is skipped.
        if (!mRejectToRefresh) {
            mPresenter.filterBlacklistsInstantly(newText);
        }
        mRejectToRefresh = false;
        return true;
    }

    @Override
    public void onItemClick(int position, Object item, long id) {
        gotoEditBlacklistPage(id, false);
    }

    @Override
    public boolean onMenuItemClick(int position, int menuItemId, Object item, long id) {
        // Edit requires enroll permission and delete requires delete permission; a denied request
        // shows the message and returns false as not handled.
        if (menuItemId == R.id.tv_edit) {
            if (!isEnrollable()) {
                showNoPermission();
            } else {
                gotoEditBlacklistPage(id, true);
                return true;
            }
        } else if (menuItemId == R.id.tv_delete) {
            if (!isDeletable()) {
                showNoPermission();
            } else {
                confirmDeleteBlacklist((BlacklistBean) item, position);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(int position, Object item, long id) {
        // After a selection the checkbox is checked only if every row is now selected; any
        // deselection always unchecks it.
        mSelectAllView.setChecked(mAdapter.isSelectAll());
    }

    @Override
    public void onItemDeselected(int position, Object item, long id) {
        mSelectAllView.setChecked(false);
    }

    @Override
    public void showBlacklists(List<BlacklistBean> blacklistBeans) {
        // The adapter is created on the first result with the edit and delete permissions captured
        // at that moment; later results only swap its list, keeping listeners and the RecyclerView
        // binding.
        Context context = getContext();
        if (mAdapter == null) {
            mAdapter = new BlacklistAdapter(context, blacklistBeans, isEditable(), isDeletable());
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnMenuItemClickListener(this);
            mAdapter.setOnRecyclerViewItemSelectedListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setBlacklistBeanList(blacklistBeans);
        }

        // Index bar, header decoration and adapter are refreshed together from the adapter's list
        // in a posted runnable so the letter index and section headers match the rows.
        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getBlacklistBeanList())
                        .postInvalidate();
                mItemDecoration.setmDatas(mAdapter.getBlacklistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });

        // A new list arrives unselected, so a visible select-all checkbox is reset rather than
        // left claiming every row is selected.
        if (mSelectAllView.getVisibility() == View.VISIBLE) {
            mSelectAllView.setChecked(false);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void showDeletePanel() {
        mAdapter.setDeleteInBatch(true);
        mAdapter.notifyDataSetChanged();
        mSelectAllPanel.setVisibility(View.VISIBLE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDeletePanel() {
        mAdapter.deselectAll();
        mAdapter.setDeleteInBatch(false);
        mSelectAllPanel.setVisibility(View.GONE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteCompletedMessage(boolean success) {
        if (success) {
            ToastUtils.showOk(getContext(), R.string.personnel_delete_success);
        } else {
            ToastUtils.showError(getContext(), R.string.personnel_delete_failure);
        }
    }

    @Override
    public void removeDeletedBlacklists() {
        // Removes the selected rows locally instead of reloading, then leaves batch mode;
        // hideDeletePanel also deselects, so nothing stays selected.
        mAdapter.deleteSelectedBlacklists();
        mAdapter.setDeleteInBatch(false);
        hideDeletePanel();
        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getBlacklistBeanList())
                        .invalidate();
                mItemDecoration.setmDatas(mAdapter.getBlacklistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });

        invalidateOptionsMenu();
    }

    @Override
    public void showImportCompletedMessage(final boolean success) {
        // Work is posted to the UI thread so the presenter can report from another thread; on
        // success the search text is cleared and the full list reloads with true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mSearchView.setText(null);
                    mPresenter.loadBlacklists(true);
                } else {
                    ToastUtils.showError(getContext(), R.string.import_failure);
                }
            }
        });
    }

    @Override
    public void showImportCompletedMessage(final int successCounter, final int failCounter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both counters are formatted into the completion message, followed by the same
                // clear-and-reload as a successful import.
                ToastUtils.showOk(getContext(),
                        getString(R.string.personnel_import_completed,
                                String.valueOf(successCounter),
                                String.valueOf(failCounter)));
                mSearchView.setText(null);
                mPresenter.loadBlacklists(true);
            }
        });
    }

    @Override
    public void showExportCompletedMessage(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    ToastUtils.showOk(getContext(), R.string.export_success);
                } else {
                    ToastUtils.showError(getContext(), R.string.export_failure);
                }
            }
        });
    }

    @Override
    public void setPresenter(BlacklistContract.Presenter presenter) {
        // Replaces the presenter created in onCreate; every later call goes to this instance.
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context for the adapter and toasts.
        return this;
    }
}
