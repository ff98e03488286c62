/*
 * Shows a searchable person list with an alphabet index and passes list, menu and click events to
 * a PersonnelManagementContract.Presenter, which answers through the View methods such as
 * showPersons, removeDeletedPersons and the import and export result callbacks. onViewCreated
 * binds the widgets, then creates and starts the presenter, and each onResume loads or filters the
 * list using the current search text. Three pieces of state decide when a reload happens:
 * mFirstLoad, the one-shot mRejectToRefresh flag, and a pending marker message in
 * mThrottleFirstHandler. Batch delete is a mode turned on by showDeletePanel and turned off by
 * hideDeletePanel.
 */
package com.quanetia.android.module.personnel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.quanetia.android.common.base.ZKBioIdFragment;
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
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.R2;
import com.quanetia.android.module.personnel.activity.PersonnelDetailActivity;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollmentActivity;
import com.quanetia.android.module.personnel.adapter.PersonnelListAdapter;
import com.quanetia.android.module.personnel.contract.PersonnelManagementContract;
import com.quanetia.android.module.personnel.model.PersonBean;
import com.quanetia.android.module.personnel.presenter.PersonnelManagementPresenter;

import java.util.List;

/**
 * 人员管理页面
 * 
 */
public class PersonnelManagementFragment extends ZKBioIdFragment implements PersonnelManagementContract.View
		, SearchView.OnQueryTextListener
		, OnRecyclerViewItemClickListener<PersonBean>
		, OnRecyclerViewMenuItemClickListener<PersonBean>
		, OnRecyclerViewItemSelectedListener<PersonBean>
{
	/**
	 * onActivityResult handles only the import and export codes; results from the add and edit
	 * pages are picked up by the reload in the onResume that follows.
	 */
	private static final int REQUEST_CODE_ADD_PERSON = 100;
	private static final int REQUEST_CODE_EDIT_PERSON = 101;
	private static final int REQUEST_CODE_PICK_IMPORT_FILE = 102;
	private static final int REQUEST_CODE_CHOOSE_EXPORT_FOLDER = 103;
	/**
	 * Never handled; it only marks a throttle window, and while it is pending in
	 * mThrottleFirstHandler, onTableChanged ignores further changes.
	 */
	private static final int MESSAGE_UPDATE = 1025;

	@BindView(R2.id.searchView) SearchView mSearchView;
	@BindView(R2.id.selectAllPanel) View mSelectAllPanel;
	@BindView(R2.id.selectAllView) CheckBox mSelectAllView;
	/**
	 * Nullable because the layout may lack this view; the binding looks it up with findViewById
	 * and leaves the field null when it is absent.
	 */
	@BindView(R2.id.addView) @Nullable View mAddView;
	@BindView(R2.id.dummyFocusableView) View mDummyFocusableView;
	@BindView(R2.id.list) EmptyRecyclerView mRecyclerView;
	@BindView(R2.id.indexBar) IndexBar mIndexBar;
	@BindView(R2.id.emptyView) View mEmptyView;
	@BindView(R2.id.bottomButtonPanel) View mBottomButtonPanel;
	@BindView(R2.id.indexHint) TextView mIndexHintView;

	private PersonnelManagementContract.Presenter mPresenter;
	private PersonnelListAdapter mAdapter;
	private SuspensionDecoration mItemDecoration;
	/**
	 * A plain Handler that runs no work of its own, used only as a 2000 ms timer through
	 * hasMessages and removeMessages.
	 */
	private Handler mThrottleFirstHandler = new Handler();
	/**
	 * True until the first onResume load. While it is true, onTableChanged does nothing, and the
	 * first load passes true to the presenter.
	 */
	private boolean mFirstLoad = true;
	/**
	 * One-shot flag. When it is set, the next onResume skips its reload and the next
	 * onQueryTextChange skips its filter, and each of them clears it.
	 */
	private boolean mRejectToRefresh = false;

	/**
	 * Requires the ButterKnife fields to be bound, so it runs in onViewCreated after onCreateView.
	 */
	private void setupUIs()
	{
		final Context context = getContext();

		mSearchView.setOnQueryTextListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setEmptyView(mEmptyView);
		// The header decoration starts with no data; showPersons and the delete paths supply the
		// list through setmDatas.
		mItemDecoration = new SuspensionDecoration(context, null);
		mItemDecoration.setColorTitleBg(getResources()
				.getColor(R.color.personnel_index_item_decoration_background));
		mItemDecoration.setColorTitleFont(getResources()
				.getColor(R.color.personnel_index_item_decoration_text_color));
		mItemDecoration.setTitleFontSize(getResources()
				.getDimensionPixelSize(R.dimen.personnel_index_item_decoration_text_size));
		mItemDecoration.setmTitleHeight(getResources()
				.getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_height));
		mItemDecoration.setTitlePaddingLeft(getResources()
				.getDimensionPixelOffset(R.dimen.personnel_index_item_decoration_padding_left));
		mRecyclerView.addItemDecoration(mItemDecoration);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
		// The index bar shows the pressed letter in mIndexHintView and scrolls through the shared
		// layout manager; its source data is set later, in showPersons.
		mIndexBar.setmPressedShowTextView(mIndexHintView).setNeedRealIndex(false).setmLayoutManager(layoutManager);

		// The add button follows isEditable, while the add menu item follows isEnrollable.
		if (mAddView != null) mAddView.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.personnel_fragment_main, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The views are configured before the presenter starts, so any showPersons call it makes
		// finds them ready.
		setupUIs();
		mPresenter = new PersonnelManagementPresenter(this);
		mPresenter.start();
		// Both flags are reset because a new view can be created for the same fragment instance.
		mFirstLoad = true;
		mRejectToRefresh = false;
		// Makes the menu re-run onPrepareOptionsMenu, where delete and export visibility depends
		// on the adapter.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Takes focus away from the search field.
		mDummyFocusableView.requestFocus();
		// On the first resume the presenter gets true, and later resumes pass false. For example,
		// returning from the edit page with "An" in the search box calls filterPersons("An",
		// false).
		if (!mRejectToRefresh)
		{
			final String filteringString = mSearchView.getEditableText().toString();
			if (mFirstLoad)
			{
				if (TextUtils.isEmpty(filteringString))
					mPresenter.loadPersons(true);
				else
					mPresenter.filterPersons(filteringString, true);
				mFirstLoad = false;
			}
			else
			{
				if (TextUtils.isEmpty(filteringString))
					mPresenter.loadPersons(false);
				else
					mPresenter.filterPersons(filteringString, false);
			}
		}
		// Cleared on every path, so only one resume is skipped.
		mRejectToRefresh = false;
	}

	@Override
	public void onStop()
	{
		// Dropping the marker ends the throttle window, so the first table change after the
		// fragment returns refreshes at once.
		mThrottleFirstHandler.removeMessages(MESSAGE_UPDATE);

		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled pickers are ignored; an OK result is expected to carry a data Uri.
		if (Activity.RESULT_OK != resultCode) return;

		switch (requestCode)
		{
		case REQUEST_CODE_PICK_IMPORT_FILE:
			// Stops the onResume that runs on return from the picker from reloading; a successful
			// import reloads through its own callback.
			mRejectToRefresh = true;
			mPresenter.importPersons(data.getData());
			break;
		case REQUEST_CODE_CHOOSE_EXPORT_FOLDER:
			mRejectToRefresh = true;
			mPresenter.exportPersons(data.getData());
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goToAddPersonPage()
	{
		if (!isEnrollable())
		{
			showNoPermission();
			return;
		}
		// 人员不能超过10000人
		if (mPresenter.getPersonTotalCount() >= 10000)
		{
			// With 10000 persons stored, adding is refused, while 9999 still allows one more.
			ToastUtils.showInfo(getActivity(), getString(R.string.personnel_error_reached_maximum_personnel_count
					, String.valueOf(10000)));
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(getContext().getPackageName(), PersonnelEnrollmentActivity.class.getName());
		startActivityForResult(intent, REQUEST_CODE_ADD_PERSON);
	}

	private void goToEditPersonPage(PersonBean personBean, boolean editAllowed)
	{
		// View mode needs no permission; only edit mode requires isEnrollable.
		if (editAllowed && !isEnrollable())
		{
			showNoPermission();
			return;
		}
		Context context = getContext();
		Intent intent = new Intent(context, PersonnelDetailActivity.class);
		intent.putExtra(PersonnelDetailActivity.EXTRA_EDIT,
				editAllowed ? PersonnelDetailActivity.MODE_EDIT : PersonnelDetailActivity.MODE_VIEW);
		// The detail page receives the pin and the face and fingerprint counts, not the bean
		// itself.
		intent.putExtra(PersonnelDetailActivity.EXTRA_PERSON, personBean.getUserInfo().getPin());
		intent.putExtra(PersonnelDetailActivity.EXTRA_FACE_COUNTER, personBean.getFaceCount());
		intent.putExtra(PersonnelDetailActivity.EXTRA_FP_COUNTER, personBean.getFingerprintCount());
		startActivityForResult(intent, REQUEST_CODE_EDIT_PERSON);
	}

	private void pickImportFile()
	{
		Intent intent = new Intent("com.quanetia.android.common.action.GET_CONTENT");
		// Limits the picker to xls and xlsx files; the chosen Uri comes back in onActivityResult.
		intent.putExtra("ext_filter", new String[] {"xls", "xlsx"});
		startActivityForResult(intent, REQUEST_CODE_PICK_IMPORT_FILE);
	}

	private void chooseExportFolder()
	{
		Intent intent = new Intent("com.quanetia.android.common.action.PICK_DOCUMENT");
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXPORT_FOLDER);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.personnel_mangement, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem menuItem = menu.findItem(R.id.action_add);
		if (null != menuItem)
		{
			menuItem.setVisible(isEnrollable());
		}

		// Delete and export stay hidden until an adapter exists with at least one row. Only the
		// add item is null-checked; the other three ids are expected in the menu resource.
		menu.findItem(R.id.action_delete).setVisible(isDeletable() && null != mAdapter && mAdapter.getItemCount() > 0);
		menu.findItem(R.id.action_import).setVisible(isEditable());
		menu.findItem(R.id.action_export).setVisible(isEditable() && null != mAdapter && mAdapter.getItemCount() > 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Returns true for the four ids handled here and defers any other id to the superclass.
		if (R.id.action_add == id)
		{
			goToAddPersonPage();
		}
		else if (R.id.action_delete == id)
		{
			if (!isDeletable())
			{
				showNoPermission();
				return true;
			}
			showDeletePanel();
		}
		else if (R.id.action_import == id)
		{
			pickImportFile();
		}
		else if (R.id.action_export == id)
		{
			chooseExportFolder();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroyView()
	{
		// The presenter is stopped before the adapter is detached and recycled, and mAdapter is
		// nulled so the next showPersons builds a fresh one.
		mPresenter.stop();
		mRecyclerView.setAdapter(null);
		if (null != mAdapter)
		{
			mAdapter.recycle();
			mAdapter = null;
		}
		super.onDestroyView();
	}

	/**
	 * Optional lets the binding skip ids that are absent from the layout.
	 */
	@OnClick({R2.id.addView, R2.id.selectAllPanel, R2.id.btnCancel, R2.id.btnOk}) @Optional
	public void onClick(View view)
	{
		int id = view.getId();
		if (R.id.addView == id)
		{
			goToAddPersonPage();
		}
		else if (R.id.selectAllPanel == id)
		{
			// The new checkbox state after the toggle decides between selecting and deselecting
			// every row.
			mSelectAllView.toggle();
			if (mSelectAllView.isChecked()) mAdapter.selectAll();
			else mAdapter.deselectAll();
		}
		else if (R.id.btnCancel == id)
		{
			hideDeletePanel();
		}
		else if (R.id.btnOk == id)
		{
			// With nothing selected the press does nothing, and the permission check is not
			// reached.
			if (!mAdapter.hasPersonSelected()) return;
			if (!isDeletable())
			{
				showNoPermission();
				return;
			}
			// Clears everything only when the selection covers every stored person. If a filter
			// shows 20 of 500 people, select-all deletes just those 20 by list.
			if (mAdapter.isSelectAll() && (mAdapter.getItemCount() == mPresenter.getPersonTotalCount()))
				mPresenter.clearPersons();
			else mPresenter.deletePersons(mAdapter.getSelectedPersonList());
		}
	}

	@Override
	public TableFilterList getTableFilter()
	{
		// Subscribes to changes in the "personnel" table, which arrive in onTableChanged.
		TableFilterList filterList = new TableFilterList();
		filterList.add(new TableFilter("personnel"));
		return filterList;
	}

	@Override
	public void onTableChanged(String table)
	{
		// Throttle-first: the first change refreshes at once and opens a 2000 ms window, and
		// changes inside that window are dropped, not deferred.
		if (mFirstLoad || mThrottleFirstHandler.hasMessages(MESSAGE_UPDATE)) return;
		mThrottleFirstHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE, 2000);

		final String filteringString = mSearchView.getEditableText().toString();
		if (!TextUtils.isEmpty(filteringString))
			mPresenter.filterPersons(filteringString, false);
		else mPresenter.loadPersons(false);
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Submitting only moves focus away; filtering happens on each text change.
		mDummyFocusableView.requestFocus();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// When an import callback clears the search text with the flag set, the text change
		// reported here does not filter again, because loadPersons(true) follows.
		if (!mRejectToRefresh) mPresenter.filterPersonsInstantly(newText);
		mRejectToRefresh = false;
		return true;
	}

	@Override
	public void setPresenter(PersonnelManagementContract.Presenter presenter)
	{
		mPresenter = presenter;
	}

	@Override
	public void onItemClick(int position, PersonBean item, long id)
	{
		// 点击事件
		if (item == null || item.getUserInfo() == null) return;
		// 跳转到人员详情，不允许编辑
		goToEditPersonPage(item, false);
	}

	/**
	 * Returns false for a null item or user info, a denied permission or an unknown item id, and
	 * true once the action has started.
	 */
	@Override
	public boolean onMenuItemClick(int position, int itemId, PersonBean item, long id)
	{
		// 菜单项点击事件
		if (item == null || item.getUserInfo() == null) return false;
		// 跳转到人员详情，允许编辑
		if (itemId == R.id.tv_edit)
		{
			if (!isEnrollable())
			{
				showNoPermission();
				return false;
			}
			goToEditPersonPage(item, true);
			return true;
		}
		// 删除单个人员
		else if (itemId == R.id.tv_delete)
		{
			if (!isDeletable())
			{
				showNoPermission();
				return false;
			}
			confirmDeletePerson(item, position);
			return true;
		}
		return false;
	}

	/**
	 * Checks select-all only when this selection completes the set; any deselection unchecks it.
	 */
	@Override
	public void onItemSelected(int position, PersonBean item, long id)
	{
		// 选择项被选中
		mSelectAllView.setChecked(mAdapter.isSelectAll());
	}

	@Override
	public void onItemDeselected(int position, PersonBean item, long id)
	{
		// 选择项被取消
		mSelectAllView.setChecked(false);
	}

	private void confirmDeletePerson(PersonBean personBean, int position)
	{
		// Removes the person from storage and drops the row by position instead of reloading the
		// list.
		if (null == mPresenter) return;
		// 删除指定的人员
		mPresenter.deletePerson(personBean.getUserInfo());
		// 删除的数据更新UI
		mAdapter.deletePerson(position);
		// Posted so that the index, the headers and the rows refresh together from the adapter's
		// updated list.
		mIndexBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 更新索引
				mIndexBar.setmSourceDatas(mAdapter.getPersonBeanList()).invalidate();
				mItemDecoration.setmDatas(mAdapter.getPersonBeanList());
				mAdapter.notifyDataSetChanged();
			}
		});
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void showPersons(List<PersonBean> personBeanList)
	{
		final Context context = getContext();

		// The first call creates the adapter and wires its listeners; later calls only swap the
		// list.
		if (mAdapter == null)
		{
			mAdapter = new PersonnelListAdapter(context, personBeanList, isEditable(), isDeletable());
			mAdapter.setOnItemClickListener(this);
			mAdapter.setOnMenuItemClickListener(this);
			mAdapter.setOnRecyclerViewItemSelectedListener(this);
			mRecyclerView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.setPersonBeanList(personBeanList);
		}

		mIndexBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				mIndexBar.setmSourceDatas(mAdapter.getPersonBeanList()).postInvalidate();
				mItemDecoration.setmDatas(mAdapter.getPersonBeanList());
				mAdapter.notifyDataSetChanged();
			}
		});

		// A new list clears the select-all check while the panel is shown.
		if (mSelectAllView.getVisibility() == View.VISIBLE) mSelectAllView.setChecked(false);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void showDeletePanel()
	{
		// The notify call rebinds every row under the batch-delete mode.
		mAdapter.setDeleteInBatch(true);
		mAdapter.notifyDataSetChanged();
		mSelectAllPanel.setVisibility(View.VISIBLE);
		mSelectAllView.setChecked(false);
		mBottomButtonPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDeletePanel()
	{
		// Deselecting first means a later batch session starts with nothing selected.
		mAdapter.deselectAll();
		mAdapter.setDeleteInBatch(false);
		mSelectAllPanel.setVisibility(View.GONE);
		mSelectAllView.setChecked(false);
		mBottomButtonPanel.setVisibility(View.GONE);
	}

	@Override
	public void showDeleteCompletedMessage(boolean isSuccess)
	{
		if (isSuccess) ToastUtils.showOk(getContext(), R.string.personnel_delete_success);
		else ToastUtils.showError(getContext(), R.string.personnel_delete_failure);
	}

	@Override
	public void removeDeletedPersons()
	{
		// 清除选中的人员
		mAdapter.deleteSelectedPersons();
		// hideDeletePanel also clears this mode and any remaining selection.
		mAdapter.setDeleteInBatch(false);
		hideDeletePanel();
		mIndexBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 更新索引
				mIndexBar.setmSourceDatas(mAdapter.getPersonBeanList()).invalidate();
				mItemDecoration.setmDatas(mAdapter.getPersonBeanList());
				mAdapter.notifyDataSetChanged();
			}
		});
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void showImportCompletedMessage(final boolean isSuccess)
	{
		// The body runs through runOnUiThread because it touches views and the presenter.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isSuccess)
				{
					// The flag is set before the text is cleared, so the text-change callback
					// skips its filter; the explicit load then reloads the full list.
					mRejectToRefresh = true;
					mSearchView.setText(null);
					mPresenter.loadPersons(true);
				}
				else ToastUtils.showError(getContext(), R.string.import_failure);
			}
		});
	}

	@Override
	public void showImportCompletedMessage(final int successCounter, final int failCounter)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, 48 rows imported with 2 rejected shows the counts 48 and 2.
				ToastUtils.showOk(getContext(), getString(R.string.personnel_import_completed,
						String.valueOf(successCounter), String.valueOf(failCounter)));
				mRejectToRefresh = true;
				mSearchView.setText(null);
				mPresenter.loadPersons(true);
			}
		});
	}

	@Override
	public void showExportCompletedMessage(final boolean isSuccess)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isSuccess) ToastUtils.showOk(getContext(), R.string.export_success);
				else ToastUtils.showError(getContext(), R.string.export_failure);
			}
		});
	}
}
