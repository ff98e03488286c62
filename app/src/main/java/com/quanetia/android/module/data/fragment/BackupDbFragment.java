/*
 * Shows the list of backup database files and lets the user export, rename or delete each one.
 * Lifecycle callbacks drive a BackupDbContract presenter: onStart creates and starts it, onResume
 * reloads the list through it, and onStop stops it, while showBackupDbList feeds the loaded files
 * into the adapter. Export and rename each remember the tapped file in mCurrentSelectedFile, open
 * another activity for a result, and finish in onActivityResult, so that field must be set before
 * either activity starts.
 */
package com.quanetia.android.module.data.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.adapter.DataBackupDbAdapter;
import com.quanetia.android.module.data.contract.BackupDbContract;
import com.quanetia.android.module.data.presenter.BackupDbPresenter;
import com.quanetia.android.module.data.provider.BackupManager;
import com.quanetia.android.module.data.widget.BackupDbItemDecoration;

import java.io.File;
import java.util.List;

public class BackupDbFragment extends ZKBioIdFragment implements BackupDbContract.View,
        DataBackupDbAdapter.OnItemMenuClickListener {
    /**
     * The two request codes let onActivityResult tell the rename editor's reply from the folder
     * picker's, so they must differ from each other within this fragment.
     */
    private static final int REQUEST_CODE_EDIT_FILE_NAME = 100;
    private static final int REQUEST_CODE_CHOOSE_EXPORT_FILE_FOLDER = 101;

    @BindView(R.id.list)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    View mEmptyView;

    /**
     * The file chosen by the last export or rename tap; it is read when the picked folder or new
     * name comes back and cleared in onDestroy.
     */
    private File mCurrentSelectedFile;
    private DataBackupDbAdapter mAdapter;
    private BackupDbContract.Presenter mPresenter;

    public static BackupDbFragment newInstance(Context context) {
        BackupDbFragment fragment = new BackupDbFragment();
        fragment.setLabel(context.getString(R.string.data_tab_backup_database));
        fragment.setIcon(context.getResources().getDrawable(R.drawable.data_tab_backup_db_selector));
        return fragment;
    }

    private void initView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(mEmptyView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        RecyclerView.ItemDecoration itemDecoration = new BackupDbItemDecoration(getContext());
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    private void initData() {
        // The adapter starts with no files and takes the permission flags once, so its menus
        // reflect the rights held when the view is created; showBackupDbList fills it later.
        mAdapter = new DataBackupDbAdapter(getContext(), null, isEditable(), isDeletable());
        mAdapter.setOnItemMenuClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Open the built-in file browser.
     * The user selects a folder to save the event log backup database file,
     * and then starts the copy operation.
     */
    private void openBuiltInFileExplorer() {
        // The picker's answer comes back to onActivityResult as a directory Uri under
        // REQUEST_CODE_CHOOSE_EXPORT_FILE_FOLDER.
        startActivityForResult(new Intent("com.quanetia.android.common.action.PICK_DOCUMENT"),
                REQUEST_CODE_CHOOSE_EXPORT_FILE_FOLDER);
    }

    /**
     * Deletes at once through the presenter and then reloads the list; if there is no presenter
     * yet, nothing happens.
     */
    private void confirmDeleteBackupFile(final File file) {
        if (mPresenter != null) {
            mPresenter.delete(file);
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment_backup_db, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A presenter is only built here when none was supplied through setPresenter, so one given
        // from outside is kept across restarts.
        if (mPresenter == null) {
            mPresenter = new BackupDbPresenter(this);
        }
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files renamed or added while another activity was in
        // front.
        refresh();

    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Export path: the chosen folder's Uri plus the remembered file's name gives the
        // destination File handed to the presenter.
        if (requestCode == REQUEST_CODE_CHOOSE_EXPORT_FILE_FOLDER && resultCode == Activity.RESULT_OK) {
            Uri directoryUri;

            if ((directoryUri = data.getData()) != null) {

                // Returns when no file was chosen or it has vanished since the picker opened, so
                // export is never asked to copy a missing source.
                if (mCurrentSelectedFile == null || !mCurrentSelectedFile.exists()) {
                    return;
                }

                String extensionName = FileUtils.getFileExtensionName(mCurrentSelectedFile.getAbsolutePath());

                // The target name is FileUtils.getFileName of the source path, a dot and the
                // source's extension, appended as a path segment to the directory Uri; the File is
                // then built from that Uri's path.
                Uri fileName = Uri.withAppendedPath(directoryUri, FileUtils.getFileName(mCurrentSelectedFile.getAbsolutePath()) + "." + extensionName);

                final File fileTo = new File(fileName.getPath());
                mPresenter.export(mCurrentSelectedFile, fileTo);
            }
        }

        // Rename path: the editor returns the new name in EXTRA_TEXT, BackupManager renames the
        // remembered file, and the list is reloaded to show it.
        if (requestCode == REQUEST_CODE_EDIT_FILE_NAME && resultCode == Activity.RESULT_OK) {
            String fileName = data.getStringExtra(Intent.EXTRA_TEXT);
            if (mCurrentSelectedFile == null) {
                return;
            }
            BackupManager.getInstance().renameBackupDbFileName(mCurrentSelectedFile, fileName);
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        mCurrentSelectedFile = null;
        super.onDestroy();
    }

    @Override
    public void setPresenter(BackupDbContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Relies on onStart having set mPresenter; the loaded files arrive through showBackupDbList.
     */
    public void refresh() {
        mPresenter.loadBackupDb();
    }

    @Override
    public void showBackupDbList(final List<File> fileList) {
        // The adapter update is passed to runOnUiThread, and notifyDataSetChanged redraws every
        // row because no finer change is known.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setFiles(fileList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showExportCompletedMessage(boolean result) {
        if (result) {
            ToastUtils.showOk(getContext(), R.string.export_success);
        } else {
            ToastUtils.showError(getContext(), R.string.export_failure);
        }
    }

    @Override
    public void onItemExport(File item, int position) {
        // Export needs edit rights; without them only the no-permission notice shows.
        if (!isEditable()) {
            showNoPermission();
            return;
        }

        mCurrentSelectedFile = item;
        openBuiltInFileExplorer();
    }

    @Override
    public void onItemEdit(File item, int position) {
        if (!isEditable()) {
            showNoPermission();
            return;
        }

        mCurrentSelectedFile = item;
        // The editor is pre-filled with the name part BackupManager parses from the file's path,
        // and its answer arrives under REQUEST_CODE_EDIT_FILE_NAME.
        BackupManager.BackupDbInfo backupDbInfo = BackupManager.getInstance().parseBackupDbFileName(mCurrentSelectedFile.getAbsolutePath());
        Intent intent = new BuiltInEditorActivity.Builder(getContext())
                .setEntityType(BuiltInEditorActivity.ENTITY_TYPE_FILE_NAME)
                .setTitle(getString(R.string.data_backup_db_name))
                .setHint(getString(R.string.data_input_backup_db_name_hint))
                .setValue(backupDbInfo.fileName)
                .build();
        startActivityForResult(intent, REQUEST_CODE_EDIT_FILE_NAME);
    }

    @Override
    public void onItemDelete(File item, int position) {
        // Deletion is gated by delete rights rather than edit rights.
        if (!isDeletable()) {
            showNoPermission();
            return;
        }

        confirmDeleteBackupFile(item);
    }
}
