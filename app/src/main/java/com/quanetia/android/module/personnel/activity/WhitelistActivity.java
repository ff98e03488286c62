/*
 * Shows the whitelist records in a searchable list with an alphabetical index bar, and lets the
 * user view, add, edit, delete (one row or in batch), import from an xls/xlsx file and export to a
 * chosen folder. Data work goes to a WhitelistPresenter created in onCreate, and results come back
 * through the WhitelistContract.View callbacks; showWhitelists builds the adapter on the first
 * result and swaps its list after that. onResume reloads or filters using the current search text.
 * mFirstLoad and mRejectToRefresh decide when a reload is skipped, and changes to the whitelist
 * table trigger reloads no more than once in each 2-second window. Add, edit, import and export
 * each go through startActivityForResult and return in onActivityResult.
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
import com.quanetia.android.module.personnel.R2;
import com.quanetia.android.module.personnel.adapter.WhitelistAdapter;
import com.quanetia.android.module.personnel.contract.WhitelistContract;
import com.quanetia.android.module.personnel.model.WhitelistBean;
import com.quanetia.android.module.personnel.presenter.WhitelistPresenter;

import java.util.List;

@Route(path = "/personnel/activity_whitelist")
public class WhitelistActivity extends ZKBioIdActivity
        implements WhitelistContract.View, SearchView.OnQueryTextListener, OnRecyclerViewItemClickListener, OnRecyclerViewMenuItemClickListener, OnRecyclerViewItemSelectedListener {

    /**
     * Each request code is distinct so onActivityResult can tell which launched page or picker
     * returned.
     */
    private static final int REQUEST_CODE_ADD_WHITELIST = 100;
    private static final int REQUEST_CODE_EDIT_WHITELIST = 101;

    private static final int REQUEST_CODE_PICK_IMPORT_FILE = 102;
    private static final int REQUEST_CODE_CHOOSE_EXPORT_FOLDER = 103;

    @Nullable
    @BindView(R2.id.addView)
    View mAddView;

    @Nullable
    @BindView(R2.id.addLabel)
    TextView mAddLabel;

    @Nullable
    @BindView(R2.id.addIcon)
    ImageView mAddImage;

    @BindView(R2.id.emptyView)
    View mEmptyView;

    @BindView(R2.id.bottomButtonPanel)
    View mBottomButtonPanel;

    @BindView(R2.id.selectAllPanel)
    View mSelectAllPanel;

    @BindView(R2.id.selectAllView)
    CheckBox mSelectAllView;

    @BindView(R2.id.searchView)
    SearchView mSearchView;

    @BindView(R2.id.list)
    EmptyRecyclerView mRecyclerView;

    @BindView(R2.id.dummyFocusableView)
    View mDummyFocusableView;

    @BindView(R2.id.indexBar)
    IndexBar mIndexBar;
    @BindView(R2.id.indexHint)
    TextView mIndexHintView;

    private SuspensionDecoration mItemDecoration;
    private WhitelistAdapter mAdapter;

    private WhitelistContract.Presenter mPresenter;

    /**
     * The handler has no callback, so a MESSAGE_UPDATE message does no work; a pending one only
     * marks the 2-second window in which onTableChanged ignores further changes.
     */
    private Handler mThrottleFirstHandler = new Handler();
    private static final int MESSAGE_UPDATE = 1025;

    /**
     * Stays true until the first onResume load; until then onTableChanged ignores table changes so
     * the initial load is not duplicated.
     */
    private boolean mFirstLoad = true;
    /**
     * Set before an import or export starts so that the following onResume skips its reload;
     * cleared at the end of onResume and in onQueryTextChange, so it suppresses one refresh at
     * most.
     */
    private boolean mRejectToRefresh = false;

    /**
     * Must run after ButterKnife.bind, because every view used here comes from the bindings.
     */
    private void setupUIs() {
        mSearchView.setHint(R.string.personnel_search_blacklist_hint);
        mSearchView.setOnQueryTextListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyView);

        // Created with no data; showWhitelists, confirmDeleteWhitelist and removeDeletedWhitelists
        // hand it the adapter's current list.
        mItemDecoration = new SuspensionDecoration(this, null);
        mItemDecoration.setColorTitleBg(getResources().getColor(R.color.personnel_index_item_decoration_background));//设置背景色
        mItemDecoration.setColorTitleFont(getResources().getColor(R.color.personnel_index_item_decoration_text_color));//设置标题文字颜色
        mItemDecoration.setTitleFontSize(getResources().getDimensionPixelSize(R.dimen.personnel_index_item_decoration_text_size));//设置标题文字大小
        mItemDecoration.setmTitleHeight(getResources().getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_height));//设置标题高度
        mItemDecoration.setTitlePaddingLeft(getResources().getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_padding_left));
        mRecyclerView.addItemDecoration(mItemDecoration);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The index bar shows the pressed letter in mIndexHintView and uses the same layout
        // manager as the list to scroll it.
        mIndexBar.setmPressedShowTextView(mIndexHintView).setNeedRealIndex(false)
                .setmLayoutManager(layoutManager);


        // The add button is shown only when the device config allows whitelist editing and the
        // user can enroll.
        if (mAddView != null) {
            DeviceConfig config = DeviceConfig.getDefault();
            boolean editable = config.isEditingWhitelistEnabled(this) && isEnrollable();
            mAddView.setVisibility(editable ? View.VISIBLE : View.GONE);

            mAddImage.setImageResource(R.drawable.personnel_ic_add);
            mAddLabel.setText(R.string.personnel_add_whitelist);
        }


        // 更新options menu
        invalidateOptionsMenu();
    }

    /**
     * The permission is checked here as well as in the menu, because the add button and the menu
     * item both lead here.
     */
    private void gotoAddWhitelistPage() {
        if (!isEnrollable()) {
            showNoPermission();
            return;
        }

        Intent intent = new Intent();
        // The target is named by a class-name string under this package and opened in enroll mode;
        // a RESULT_OK return refreshes the list.
        intent.setClassName(getPackageName(), "com.quanetia.android.module.personnel.activity.AddWhitelistActivity");
        intent.putExtra(WhitelistDetailActivity.EXTRA_EDIT, WhitelistDetailActivity.MODE_ENROLL);
        startActivityForResult(intent, REQUEST_CODE_ADD_WHITELIST);
    }

    /**
     * Item clicks pass editable false, which opens MODE_VIEW; the row's edit menu passes true,
     * which opens MODE_EDIT.
     */
    private void gotoEditWhitelistPage(long whitelistId, boolean editable) {
        Intent intent = new Intent(this, WhitelistDetailActivity.class);
        intent.putExtra(WhitelistDetailActivity.EXTRA_EDIT,
                editable ? WhitelistDetailActivity.MODE_EDIT : WhitelistDetailActivity.MODE_VIEW);
        intent.putExtra(WhitelistDetailActivity.EXTRA_WHITELIST, whitelistId);
        startActivityForResult(intent, REQUEST_CODE_EDIT_WHITELIST);
    }

    /**
     * Puts the adapter into batch-delete mode and shows the select-all panel and the OK/Cancel
     * buttons, with select-all unticked.
     */
    private void showDeleteView() {
        mAdapter.setDeleteInBatch(true);
        mAdapter.notifyDataSetChanged();

        mSelectAllPanel.setVisibility(View.VISIBLE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selection before leaving batch mode so that no selected rows carry over into the
     * next batch.
     */
    private void hideDeleteView() {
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

        // The presenter is created and started before setupUIs; list data reaches the screen only
        // later, through showWhitelists.
        mPresenter = new WhitelistPresenter(this);
        mPresenter.start();

        setupUIs();

        mFirstLoad = true;
        mRejectToRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Moves focus to a dummy view so the search field does not take focus on resume.
        mDummyFocusableView.requestFocus();

        // Only the first resume passes true to the presenter. For example, an empty query on the
        // first resume calls loadWhitelists(true), and the query "ab" on a later resume calls
        // filterWhitelists("ab", false).
        if (!mRejectToRefresh) {
            String query = mSearchView.getEditableText().toString();
            if (mFirstLoad) {
                if (TextUtils.isEmpty(query))
                    mPresenter.loadWhitelists(true);
                else
                    mPresenter.filterWhitelists(query, true);
                mFirstLoad = false;
            } else {
                if (TextUtils.isEmpty(query))
                    mPresenter.loadWhitelists(false);
                else
                    mPresenter.filterWhitelists(query, false);
            }
        }

        // Cleared on every resume, so one import or export suppresses exactly one refresh.
        mRejectToRefresh = false;
    }

    @Override
    public void onStop() {
        // Drops the pending throttle marker so that, after a restart, the next table change
        // reloads at once instead of being ignored.
        mThrottleFirstHandler.removeMessages(MESSAGE_UPDATE);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, so a cancelled picker leaves
        // mRejectToRefresh unchanged.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_ADD_WHITELIST:
            case REQUEST_CODE_EDIT_WHITELIST:
                // After an add or edit, the list is reloaded through the filter with the current
                // search text, which may be empty.
                mPresenter.filterWhitelists(mSearchView.getEditableText().toString(), false);
                break;
            case REQUEST_CODE_PICK_IMPORT_FILE:
                // The picked file's Uri goes to the presenter, and the onResume that follows skips
                // its reload; the import callbacks reload the list once the import ends.
                mRejectToRefresh = true;
                mPresenter.importWhitelist(data.getData());
                break;
            case REQUEST_CODE_CHOOSE_EXPORT_FOLDER:
                mRejectToRefresh = true;
                mPresenter.exportWhitelist(data.getData());
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blacklist, menu);
        return true;
    }

    /**
     * Add needs the config flag and enroll rights; delete needs the config flag, delete rights and
     * a non-empty list; import needs only isEditable(); export needs isEditable() and a non-empty
     * list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DeviceConfig config = DeviceConfig.getDefault();
        boolean editable = config.isEditingWhitelistEnabled(this);

        MenuItem item = menu.findItem(R.id.action_add);
        if(item != null)
            item.setVisible(editable && isEnrollable());

        item = menu.findItem(R.id.action_delete);
        item.setVisible(editable && isDeletable() && mAdapter != null && mAdapter.getItemCount() > 0);

        item = menu.findItem(R.id.action_import);
        item.setVisible(isEditable());

        item = menu.findItem(R.id.action_export);
        item.setVisible(isEditable() && mAdapter != null && mAdapter.getItemCount() > 0);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_add == id) {
            gotoAddWhitelistPage();

            return true;
        } else if (R.id.action_delete == id) {
            // The delete permission is checked again at selection time, in case the rights differ
            // from when the menu was prepared.
            if (!isDeletable()) {
                showNoPermission();
                return true;
            }

            showDeleteView();
            return true;
        } else if (R.id.action_import == id) {
            pickImportFile();

            return true;
        } else if(R.id.action_export == id) {
            chooseExportFolder();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void pickImportFile() {
        // Sends an app-specific get-content action, with an "ext_filter" extra that limits the
        // choice to xls and xlsx files.
        Intent intent = new Intent("com.quanetia.android.common.action.GET_CONTENT");
        intent.putExtra("ext_filter", new String[] {"xls", "xlsx"}); // pick xls or xlsx
        startActivityForResult(intent, REQUEST_CODE_PICK_IMPORT_FILE);
    }

    private void chooseExportFolder() {
        Intent intent = new Intent("com.quanetia.android.common.action.PICK_DOCUMENT");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXPORT_FOLDER);
    }

    /**
     * Deletes at once through the presenter and removes the row from the adapter by position. The
     * index bar and section titles are refreshed in a posted runnable, so they read the list after
     * the removal.
     */
    private void confirmDeleteWhitelist(WhitelistBean item, final int position) {
        if(mPresenter == null)
            return;

        mPresenter.deleteWhitelist(item.getWhitelist());
        mAdapter.deleteWhitelist(position);

        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getWhitelistBeanList()).invalidate();
                mItemDecoration.setmDatas(mAdapter.getWhitelistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });

        // 更新options menu
        invalidateOptionsMenu();
    }

    /**
     * Subscribes this screen to changes in the "whitelist" table, which are delivered to
     * onTableChanged.
     */
    @Override
    public TableFilterList getTableFilter() {
        TableFilterList filterList = new TableFilterList();
        filterList.add(new TableFilter("whitelist"));

        return filterList;
    }

    /**
     * Throttle-first: the first change starts a 2-second window and reloads at once, and later
     * changes inside the window are dropped, not deferred. For example, changes at 0 s, 0.5 s and
     * 1.9 s cause one reload at 0 s, and a change at 2.1 s reloads again.
     */
    @Override
    public void onTableChanged(String tableName) {
        if(mFirstLoad)
            return;

        if(mThrottleFirstHandler.hasMessages(MESSAGE_UPDATE))
            return;

        mThrottleFirstHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 2000);

        String query = mSearchView.getEditableText().toString();
        if(!TextUtils.isEmpty(query))
            mPresenter.filterWhitelists(query, false);
        else
            mPresenter.loadWhitelists(false);
    }

    @Override
    public void onDestroy() {
        // The adapter is recycled and detached before the activity is torn down.
        if (mAdapter != null)
            mAdapter.recycle();

        mRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    @OnClick({R2.id.addView, R2.id.selectAllPanel, R2.id.btnCancel, R2.id.btnOk})
    @Optional
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.addView == id) {
            gotoAddWhitelistPage();
        } else if (R.id.selectAllPanel == id) {
            // Tapping anywhere on the panel toggles the checkbox, and the adapter's selection
            // follows its new state.
            mSelectAllView.toggle();
            if (mSelectAllView.isChecked())
                mAdapter.selectAll();
            else
                mAdapter.deselectAll();
        } else if (R.id.btnCancel == id) {
            hideDeleteView();
        } else if (R.id.btnOk == id) {
            // OK does nothing when no row is selected.
            if (!mAdapter.hasWhitelistsSelected())
                return;

            if (!isDeletable()) {
                showNoPermission();
                return;
            }

            // When every row is selected and the adapter holds as many rows as the presenter's
            // total, the whole table is cleared. For example, 50 of 50 rows selected calls
            // clearWhitelists; with a search showing 10 of 50 rows, selecting all 10 calls
            // deleteWhitelists with those 10.
            if (mAdapter.isSelectAll() && mAdapter.getItemCount() == mPresenter.getWhitelistTotalCount()) {
                mPresenter.clearWhitelists();
                return;
            }

            mPresenter.deleteWhitelists(mAdapter.getSelectedWhitelists());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only moves focus off the search field, because filtering already runs on each
        // text change.
        mDummyFocusableView.requestFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each text change filters at once unless an import or export has just set the reject
        // flag; the change then clears that flag.
        if(!mRejectToRefresh)
            mPresenter.filterWhitelistsInstantly(s);

        mRejectToRefresh = false;
        return true;
    }

    @Override
    public void onItemClick(int position, Object item, long id) {
        // A plain row tap opens the record read-only.
        gotoEditWhitelistPage(id, false);
    }

    @Override
    public boolean onMenuItemClick(int position, int itemId, Object item, long id) {
        // Returns false when permission is denied, so the caller knows the action did not run.
        if (itemId == R.id.tv_edit) {
            if (!isEnrollable()) {
                showNoPermission();
                return false;
            }

            gotoEditWhitelistPage(id, true);
            return true;
        } else if (itemId == R.id.tv_delete) {
            if (!isDeletable()) {
                showNoPermission();
                return false;
            }

            confirmDeleteWhitelist((WhitelistBean) item, position);

            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(int position, Object item, long id) {
        // The select-all checkbox mirrors the adapter, so selecting the last unselected row ticks
        // it; any deselection unticks it.
        mSelectAllView.setChecked(mAdapter.isSelectAll());
    }

    @Override
    public void onItemDeselected(int position, Object item, long id) {
        mSelectAllView.setChecked(false);
    }

    @Override
    public void showWhitelists(final List<WhitelistBean> whitelistBeanList) {
        Context context = getContext();

        // The adapter is built on the first result, and the editable and deletable flags are fixed
        // at that moment; later results only replace its list.
        if (mAdapter == null) {
            mAdapter = new WhitelistAdapter(context, whitelistBeanList, isEditable(), isDeletable());
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnMenuItemClickListener(this);
            mAdapter.setOnRecyclerViewItemSelectedListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setWhitelistBeanList(whitelistBeanList);
        }

        // Posted to the index bar's queue so the index bar, section titles and rows are all
        // refreshed from the adapter's final list.
        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getWhitelistBeanList()).postInvalidate();
                mItemDecoration.setmDatas(mAdapter.getWhitelistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });

        // A new list arrives, so an open batch-delete panel starts again with select-all unticked.
        if(mSelectAllView.getVisibility() == View.VISIBLE)
            mSelectAllView.setChecked(false);

        // 更新options menu
        invalidateOptionsMenu();
    }

    /**
     * Same steps as showDeleteView, exposed through the contract so the presenter can open the
     * panel.
     */
    @Override
    public void showDeletePanel() {
        mAdapter.setDeleteInBatch(true);
        mAdapter.notifyDataSetChanged();

        mSelectAllPanel.setVisibility(View.VISIBLE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as hideDeleteView, exposed through the contract.
     */
    @Override
    public void hideDeletePanel() {
        mAdapter.deselectAll();
        mAdapter.setDeleteInBatch(false);

        mSelectAllPanel.setVisibility(View.GONE);
        mSelectAllView.setChecked(false);
        mBottomButtonPanel.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteCompletedMessage(boolean status) {
        if (status)
            ToastUtils.showOk(getContext(), R.string.personnel_delete_success);
        else
            ToastUtils.showError(getContext(), R.string.personnel_delete_failure);
    }

    @Override
    public void removeDeletedWhitelists() {
        // The selected rows are removed locally, not reloaded, and the index bar and section
        // titles are then rebuilt from what remains.
        mAdapter.deleteSelectedWhitelists();
        mAdapter.setDeleteInBatch(false);

        hideDeletePanel();

        // update item decoration titles
        mIndexBar.post(new Runnable() {
            @Override
            public void run() {
                mIndexBar.setmSourceDatas(mAdapter.getWhitelistBeanList()).invalidate();
                mItemDecoration.setmDatas(mAdapter.getWhitelistBeanList());
                mAdapter.notifyDataSetChanged();
            }
        });

        // 更新options menu
        invalidateOptionsMenu();
    }

    @Override
    public void showImportCompletedMessage(final boolean status) {
        // Posted to the UI thread because the callback may arrive off it. On success the search
        // text is cleared and the list reloaded with true, the same argument as the first load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(status) {
                    mSearchView.setText(null);
                    mPresenter.loadWhitelists(true);
                } else {
                    ToastUtils.showError(getContext(), R.string.import_failure);
                }
            }
        });
    }

    @Override
    public void showImportCompletedMessage(final int successCounter, final int failCounter) {
        // Shows how many records imported and how many failed, then clears the search and reloads
        // the full list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(getContext(), getString(R.string.personnel_import_completed, String.valueOf(successCounter), String.valueOf(failCounter)));

                mSearchView.setText(null);
                mPresenter.loadWhitelists(true);
            }
        });
    }

    @Override
    public void showExportCompletedMessage(final boolean status) {
        // Export only reports its outcome; the list is left unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(status) {
                    ToastUtils.showOk(getContext(), R.string.export_success);
                } else {
                    ToastUtils.showError(getContext(), R.string.export_failure);
                }
            }
        });
    }


    @Override
    public void setPresenter(WhitelistContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * The activity itself serves as the context for the adapter and the toasts.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
