/*
 * Manages a folder of advertisement images and videos: it lists them in a grid, imports new ones
 * from a media picker or a picked folder, and deletes a chosen set in a batch mode. Each disk
 * operation runs inside an RxJava Observable wrapped by LoadingTransformer, and its observer
 * reloads the list through loadAdvertise when it is done. The adapter and the activity share one
 * SelectedItemCollection. The adapter reports selection changes back through onUpdate, and the
 * bottom toolbar and menu are recomputed from that selection and the item count. The limit
 * MAX_ADVERTISE_NUMBER caps how many files are listed, whether adding is offered, and how many
 * files an import copies.
 */
package com.quanetia.android.module.advertise.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.dialog.ZKActionSheetDialog;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.adapter.AdvertiseAdapter;
import com.quanetia.android.module.advertise.mediapicker.MediaPicker;
import com.quanetia.android.module.advertise.mediapicker.MimeType;
import com.quanetia.android.module.advertise.mediapicker.engine.impl.GlideEngine;
import com.quanetia.android.module.advertise.mediapicker.filter.GifSizeFilter;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Album;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.SelectionSpec;
import com.quanetia.android.module.advertise.mediapicker.internal.model.SelectedItemCollection;
import com.quanetia.android.module.advertise.mediapicker.internal.ui.AlbumPreviewActivity;
import com.quanetia.android.module.advertise.mediapicker.internal.ui.widget.MediaGridInset;
import com.quanetia.android.module.advertise.mediapicker.internal.utils.UIUtils;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.MimeTypeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/advertise/activity_main")
public class AdvertisementActivity extends ZKBioIdActivity implements AdvertiseAdapter.CheckStateListener,
        AdvertiseAdapter.OnMediaClickListener {

    /**
     * Upper limit on shown and imported advertisements. The add gate, the import loops, the
     * listing cap and the picker's selection limit (eight times this value) all read it, so
     * changing it moves all four together.
     */
    public static final int MAX_ADVERTISE_NUMBER = 64;
    /**
     * Result codes emitted by the import Observables in copyAdvertise and uploadFolder and mapped
     * to toasts in their observers.
     */
    private static final int SUCCEEDED = 0;
    private static final int FAILED = 1;
    private static final int EXCEEDED = 2;
    /**
     * Request codes matched in onActivityResult. Only CHOOSE and UPLOAD have a branch there, so a
     * result returned from the preview is ignored.
     */
    private static final int REQUEST_CODE_CHOOSE = 100;
    private static final int REQUEST_CODE_PREVIEW = 101;
    private static final int REQUEST_CODE_UPLOAD = 102;

    @BindView(R.id.bottom_toolbar)
    View mBottomBar;
    @BindView(R.id.iv_select_all)
    ImageView mSelectAllView;
    @BindView(R.id.button_delete)
    TextView mDeleteView;
    @BindView(R.id.recyclerview)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * The same instance is passed to the adapter, so a selection made in the grid is read here for
     * delete and for the select-all state.
     */
    private SelectedItemCollection mSelectedCollection;
    /**
     * Null until the first load delivers its list, which is why most handlers check it before use.
     */
    private AdvertiseAdapter mAdvertiseAdapter;

    /**
     * Returns the playback length reported by MediaMetadataRetriever for video MIME types, and 0
     * for anything else. If the file cannot be read, or no duration key is present, then parseLong
     * of null throws NumberFormatException. The exception is caught and 0 is returned.
     */
    private long getMediaDuration(String mimetype, String path) {
        long duration = 0;
        if (MimeType.isVideo(mimetype)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException from API 29 on.
                try {
                    // The retriever is released on every path, including after a failed
                    // setDataSource, so its native resources do not outlive this call.
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Rebuilds the grid from the files in the advertise directory. This is the single refresh
     * point that every import and delete ends with.
     */
    private void loadAdvertise() {
        Observable.create(new ObservableOnSubscribe<ArrayList<Item>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Item>> emitter) throws Exception {
                List<String> paths = new ArrayList<>();
                // The null argument is passed as the filter, so the directory listing is not
                // narrowed by extension here.
                FileUtils.listFiles(new File(SettingManager.ADVERTISE_DIRECTORY), paths, (String) null);
                ArrayList<Item> advertiseList = new ArrayList<>();
                int number = paths.size();
                // Only the first 64 paths become items. For example, 70 files on disk give a list
                // of 64, and the other six are neither shown nor counted by the adapter.
                if (number > MAX_ADVERTISE_NUMBER) {
                    number = MAX_ADVERTISE_NUMBER;
                }
                // The stored flag mirrors whether at least one item will be shown: it is false for
                // an empty directory, true otherwise.
                SettingManager.getDefault().setProperty(AdvertisementActivity.this, SettingManager.ADVERTISEMENT_ADDED, number > 0);
                for (int i = 0; i < number; i++) {
                    final String path = paths.get(i);
                    // A file whose MIME type cannot be resolved is treated as a JPEG image, so it
                    // still gets an Item and a duration of 0.
                    String mimeType = MimeTypeUtil.getMimeType(path);
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = MimeType.JPEG.toString();
                    }
                    // The loop index is used as the item id, so ids are positions in this listing
                    // and change after every reload.
                    advertiseList.add(Item.valueOf(i,
                            Uri.fromFile(new File(path)),
                            mimeType,
                            FileUtils.available(path),
                            getMediaDuration(mimeType, path)));
                }
                emitter.onNext(advertiseList);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<ArrayList<Item>>(this, R.string
                .refreshing_hint)).subscribe(new Observer<ArrayList<Item>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(ArrayList<Item> advertiseList) {
                // A result that arrives after its subscription was disposed is dropped, so views
                // are not touched then.
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    // Any reload leaves batch-delete mode and empties the selection, because the
                    // old selected URIs may no longer match the new list.
                    mBottomBar.setVisibility(View.GONE);
                    mSelectAllView.setSelected(false);
                    if (mAdvertiseAdapter != null) {
                        mAdvertiseAdapter.setDeleteInBatch(false);
                    }
                    mSelectedCollection.clear();
                    if (mAdvertiseAdapter != null) {
                        mAdvertiseAdapter.updateAdvertiseList(advertiseList);
                        mAdvertiseAdapter.notifyDataSetChanged();
                    } else {
                        // The first load creates the adapter and registers this activity for
                        // check-state and click callbacks. Later loads only swap the data in.
                        mAdvertiseAdapter = new AdvertiseAdapter(AdvertisementActivity.this,
                                advertiseList, mSelectedCollection, mRecyclerView);
                        mAdvertiseAdapter.registerCheckStateListener(AdvertisementActivity.this);
                        mAdvertiseAdapter.registerOnMediaClickListener(AdvertisementActivity.this);
                        mRecyclerView.setAdapter(mAdvertiseAdapter);
                    }
                    // Makes onPrepareOptionsMenu run again, so the delete action appears or
                    // disappears with the new item count.
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void goToAddAdvertise() {
        // Adding is refused up front when the grid is already full, so neither the picker nor the
        // folder chooser opens.
        if (mAdvertiseAdapter != null && mAdvertiseAdapter.getItemCount() >= MAX_ADVERTISE_NUMBER) {
            ToastUtils.showInfo(this, getString(R.string
                    .advertise_exceed_maximum_number, String.valueOf(MAX_ADVERTISE_NUMBER)));
            return;
        }
        ZKActionSheetDialog.OnSheetItemClickListener itemClickListener = new ZKActionSheetDialog
                .OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // One listener serves both sheet entries, and the index picks the action: 1 opens
                // the media picker and 2 starts the document-pick intent. Any other index does
                // nothing.
                if (which == 1) {
                    // The picker leaves out the advertise directory itself and allows up to 512
                    // selections. copyAdvertise still stops once the total reaches 64.
                    MediaPicker.from(AdvertisementActivity.this)
                            .choose(MimeType.ofAll(), false)
                            .theme(R.style.Matisse_Dracula)
                            .countable(false)
                            .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen
                                    .advertise_grid_expected_size))
                            .maxSelectable(8 * MAX_ADVERTISE_NUMBER)
                            .originalEnable(false)
                            .maxOriginalSize(10)
                            .autoHideToolbarOnSingleTap(true)
                            .imageEngine(new GlideEngine())
                            .excludeFolder(SettingManager.ADVERTISE_DIRECTORY)
                            .forResult(REQUEST_CODE_CHOOSE);
                } else if (which == 2) {
                    // The chosen folder comes back as the Intent data in onActivityResult under
                    // REQUEST_CODE_UPLOAD.
                    Intent intent = new Intent("com.quanetia.android.common.action.PICK_DOCUMENT");
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD);
                }
            }
        };
        ZKActionSheetDialog actionSheetDialog = new ZKActionSheetDialog(this)
                .Builder()
                .setTitle(R.string.advertise_add_advertise_title)
                .addSheetItem(getString(R.string.advertise_select_file),
                        ZKActionSheetDialog.SheetItemColor.Black, itemClickListener)
                .addSheetItem(getString(R.string.advertise_upload_folder),
                        ZKActionSheetDialog.SheetItemColor.Black, itemClickListener);
        actionSheetDialog.show();
    }

    /**
     * Switches the grid into batch-delete mode, and returns early when there is no list yet or the
     * mode is already on.
     */
    private void goToDeleteAdvertise() {
        if (mAdvertiseAdapter == null || mAdvertiseAdapter.isDeleteInBatch()) {
            // nothing to do
            return;
        }
        mBottomBar.setVisibility(View.VISIBLE);
        mSelectedCollection.clear();
        if (mAdvertiseAdapter != null) {
            mAdvertiseAdapter.setDeleteInBatch(true);
            // The same adapter is set again so the RecyclerView rebinds every row, and the rows
            // pick up the new mode.
            mRecyclerView.setAdapter(mAdvertiseAdapter);
        }
        updateBottomToolbar();
    }

    private void goToAdvertiseSettings() {
        startActivity(new Intent(this, AdvertiseSettingsActivity.class));
    }

    /**
     * Copies the picked files into the advertise directory on the Observable's worker, without
     * letting the total count pass 64.
     */
    private void copyAdvertise(final List<String> pathList) {
        File destDirectory = new File(SettingManager.ADVERTISE_DIRECTORY);
        if (!destDirectory.exists()) {
            // mkdir creates only the last directory level. The copy below relies on the parent
            // path already existing.
            destDirectory.mkdir();
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The count starts from the items currently shown, which is at most 64 because
                // loadAdvertise caps the list.
                int count = mAdvertiseAdapter != null ? mAdvertiseAdapter.getItemCount() : 0;
                if (count >= MAX_ADVERTISE_NUMBER) {
                    emitter.onNext(EXCEEDED);
                    emitter.onComplete();
                    return;
                }
                // 列表为空时返回失败
                int retCode = FAILED;
                for (String path : pathList) {
                    String destPath = SettingManager.ADVERTISE_DIRECTORY + File.separator + FileUtils.getFileFullName(path);
                    if (!destPath.equalsIgnoreCase(path)) {   // 避免已经在推广目录下的视频被再次复制到此目录下
                        FileUtils.copyFile2(path, destPath);
                        // Only real copies are counted. For example, with 62 shown and 5 picked,
                        // two files are copied, count reaches 64, and the loop stops with
                        // SUCCEEDED. The other three are not copied.
                        if (++count >= MAX_ADVERTISE_NUMBER) {
                            retCode = SUCCEEDED;
                            break;
                        }
                    }
                    retCode = SUCCEEDED;
                }
                emitter.onNext(retCode);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<Integer>(this, R.string.importing_hint))
                .subscribe(new Observer<Integer>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            // A successful import reloads the grid. EXCEEDED and FAILED only show
                            // a toast and leave the list as it is.
                            if (integer == SUCCEEDED) {
                                ToastUtils.showOk(AdvertisementActivity.this, R.string.import_success);
                                loadAdvertise();
                            } else if (integer == EXCEEDED) {
                                ToastUtils.showInfo(AdvertisementActivity.this, getString(R.string
                                        .advertise_exceed_maximum_number, String.valueOf(MAX_ADVERTISE_NUMBER)));
                            } else {
                                ToastUtils.showError(AdvertisementActivity.this, R.string.import_failure);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Imports the image and video files found under a picked folder, applying the same 64-item cap
     * as copyAdvertise.
     */
    private void uploadFolder(final Uri uri) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Each early exit emits a single code and then completes, so the observer always
                // gets exactly one value.
                if (uri == null) {
                    emitter.onNext(FAILED);
                    emitter.onComplete();
                    return;
                }
                // The URI's path is used directly as a file-system path, so only URIs whose path
                // is a real file location lead to an import.
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    emitter.onNext(FAILED);
                    emitter.onComplete();
                    return;
                }
                List<File> advertiseList = new ArrayList<>();
                List<String> extensions = getImageAndVideoExtensions();
                // Only files whose extension is in getImageAndVideoExtensions are collected into
                // advertiseList.
                FileUtils.listFiles(file.getAbsolutePath(), advertiseList, extensions);
                List<String> pathList = new ArrayList<>();
                if (!ListUtils.isEmpty(advertiseList)) {
                    for (File f : advertiseList) {
                        if (f != null && f.exists()) {
                            pathList.add(f.getAbsolutePath());
                        }
                    }
                }
                // In this method the empty check comes before the capacity check, so an empty
                // folder reports FAILED even when the grid is full.
                if (ListUtils.isEmpty(pathList)) {
                    emitter.onNext(FAILED);
                    emitter.onComplete();
                    return;
                }
                int count = mAdvertiseAdapter != null ? mAdvertiseAdapter.getItemCount() : 0;
                if (count >= MAX_ADVERTISE_NUMBER) {
                    // 已达到最大数量，不再复制
                    emitter.onNext(EXCEEDED);
                    emitter.onComplete();
                    return;
                }
                int retCode = FAILED;
                // The same counting rule as copyAdvertise applies: skipped paths that already lie
                // in the target directory are not counted, and the loop stops when count reaches
                // 64.
                for (String path : pathList) {
                    String destPath = SettingManager.ADVERTISE_DIRECTORY + File.separator + FileUtils.getFileFullName(path);
                    if (!destPath.equalsIgnoreCase(path)) {   // 避免已经在推广目录下的视频被再次复制到此目录下
                        FileUtils.copyFile2(path, destPath);
                        if (++count >= MAX_ADVERTISE_NUMBER) {
                            retCode = SUCCEEDED;
                            break;
                        }
                    }
                    retCode = SUCCEEDED;
                }
                emitter.onNext(retCode);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<Integer>(this, R.string.importing_hint))
                .subscribe(new Observer<Integer>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            if (integer == SUCCEEDED) {
                                ToastUtils.showOk(AdvertisementActivity.this, R.string.import_success);
                                loadAdvertise();
                            } else if (integer == EXCEEDED) {
                                ToastUtils.showInfo(AdvertisementActivity.this, getString(R.string
                                        .advertise_exceed_maximum_number, String.valueOf(MAX_ADVERTISE_NUMBER)));
                            } else {
                                ToastUtils.showError(AdvertisementActivity.this, R.string.import_failure);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes the given file paths on the worker and emits the Boolean returned by
     * FileUtils.deleteFiles.
     */
    private void deleteAdvertise(final List<String> pathList) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(FileUtils.deleteFiles(pathList));
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<Boolean>(this, R.string.deleting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            // A null result counts as failure.
                            if (success != null && success) {
                                ToastUtils.showOk(AdvertisementActivity.this, R.string.delete_success);
                            } else {
                                ToastUtils.showError(AdvertisementActivity.this, R.string.delete_failure);
                            }
                            // The grid is reloaded whether or not the delete succeeded, so files
                            // that were removed disappear and batch mode ends either way.
                            loadAdvertise();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Syncs the delete button and the select-all icon with the current selection. It runs on entry
     * to batch mode and on every adapter selection callback.
     */
    private void updateBottomToolbar() {
        int selectedCount = mSelectedCollection.count();
        if (selectedCount == 0) {
            mDeleteView.setEnabled(false);
        } else if (selectedCount > 0) {
            mDeleteView.setEnabled(true);
        }
        // Select-all shows as checked when the selected count equals the item count. For example,
        // with 5 items and 5 selected it is checked; with 5 items and 4 selected it is not.
        if (mAdvertiseAdapter != null && mAdvertiseAdapter.getItemCount() == mSelectedCollection.count()) {
            mSelectAllView.setSelected(true);
        } else {
            mSelectAllView.setSelected(false);
        }
    }

    private void setupUIs() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // One listener handles the three toolbar actions. It returns true for any item, so the
            // click is always reported as handled.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (R.id.action_add == itemId) {
                        goToAddAdvertise();
                    }
                    if (R.id.action_delete == itemId) {
                        goToDeleteAdvertise();
                    }
                    if (R.id.action_settings == itemId) {
                        goToAdvertiseSettings();
                    }
                    return true;
                }
            });
        }

        mRecyclerView.setHasFixedSize(true);
        // SelectionSpec is a shared singleton, so filling in gridExpectedSize here also sets it
        // for the media picker when it is unset.
        SelectionSpec selectionSpec = SelectionSpec.getInstance();
        if (selectionSpec.gridExpectedSize == 0) {
            selectionSpec.gridExpectedSize = getResources().getDimensionPixelSize(R.dimen
                    .advertise_grid_expected_size);
        }
        int spanCount;
        // The column count is derived from the expected cell size when one is set. Otherwise the
        // spec's spanCount is used, and 3 is the fallback when neither gives a positive number.
        if (selectionSpec.gridExpectedSize > 0) {
            spanCount = UIUtils.spanCount(this, selectionSpec.gridExpectedSize);
        } else {
            spanCount = selectionSpec.spanCount;
        }
        if (spanCount <= 0) {
            spanCount = 3;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        // The inset uses the same span count as the layout manager, so the spacing lines up with
        // the columns.
        mRecyclerView.addItemDecoration(new MediaGridInset(spanCount, spacing, false));
        mRecyclerView.setEmptyView(mEmptyView);
    }

    /**
     * Builds the shared selection and starts the first load. The adapter is created asynchronously
     * when that load delivers its list.
     */
    private void initData(Bundle savedInstanceState) {
        mSelectedCollection = new SelectedItemCollection(this);
        // Passing null means no saved selection is read back, so the grid starts with nothing
        // selected even after a state save.
        mSelectedCollection.onCreate(null);
        loadAdvertise();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_activity_main);
        ButterKnife.bind(this);
        // Views are set up before initData, because loadAdvertise's observer needs the bound
        // RecyclerView and the bottom bar.
        setupUIs();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSelectedCollection.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advertisement, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 编辑选项
        menu.findItem(R.id.action_add).setVisible(isEditable());
        // 删除选项
        menu.findItem(R.id.action_delete).setVisible(isDeletable()
                && mAdvertiseAdapter != null && mAdvertiseAdapter.getItemCount() > 0);
        // 设置选项
        menu.findItem(R.id.action_settings).setVisible(isEditable());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // An empty or missing picker result does nothing, so no import and no toast happen.
            List<String> paths = MediaPicker.obtainPathResult(data);
            if (ListUtils.isEmpty(paths)) {
                return;
            }
            copyAdvertise(paths);
        }
        if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
            // Reads the data of the returned Intent, which holds the picked folder as a URI.
            Uri uri = data.getData();
            uploadFolder(uri);
        }
    }

    /**
     * Upper-case extensions that uploadFolder accepts from a picked folder. Video and image types
     * share one list, because both become advertisement items.
     */
    private List<String> getImageAndVideoExtensions() {
        List<String> result = new ArrayList<>();
        result.add("DIVX");
        result.add("MPEG");
        result.add("MPG");
        result.add("MP4");
        result.add("M4V");
        result.add("3GP");
        result.add("3GPP");
        result.add("3G2");
        result.add("3GPP2");
        result.add("MKV");
        result.add("WEBM");
        result.add("TS");
        result.add("MPG");
        result.add("AVI");
        result.add("JPG");
        result.add("JPEG");
        result.add("GIF");
        result.add("PNG");
        result.add("BMP");
        result.add("WBMP");
        result.add("WEBP");
        result.add("MPG");
        result.add("MPEG");
        return result;
    }

    @Override
    public void onBackPressed() {
        // While batch-delete mode is on, Back leaves that mode and clears the selection instead of
        // closing the activity.
        if (mAdvertiseAdapter != null && mAdvertiseAdapter.isDeleteInBatch()) {
            mBottomBar.setVisibility(View.GONE);
            mAdvertiseAdapter.setDeleteInBatch(false);
            mSelectAllView.setSelected(false);
            mAdvertiseAdapter.deselectAll();
            // Setting the adapter again rebinds all rows, so the rows drop their delete-mode look.
            mRecyclerView.setAdapter(mAdvertiseAdapter);
            return;
        }
        super.onBackPressed();
    }

    @OnClick({R.id.lly_select_all, R.id.button_delete})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lly_select_all) {
            if (mAdvertiseAdapter != null) {
                // The icon's selected state is toggled first and then read back, to decide between
                // selecting all and clearing all items.
                mSelectAllView.setSelected(!mSelectAllView.isSelected());
                if (mSelectAllView.isSelected()) {
                    mAdvertiseAdapter.selectAll();
                    mDeleteView.setEnabled(true);
                } else {
                    mAdvertiseAdapter.deselectAll();
                    mDeleteView.setEnabled(false);
                }
                mAdvertiseAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.button_delete) {
            // The permission is checked again at the moment of deleting, not only when the menu
            // item is shown.
            if (!isDeletable()) {
                showNoPermission();
                return;
            }

            List<Uri> selectedUris = mSelectedCollection.asListOfUri();
            if (ListUtils.isEmpty(selectedUris)) {
                return;
            }
            List<String> pathList = new ArrayList<>();
            for (Uri uri : selectedUris) {
                // Selected items carry file URIs built by Uri.fromFile in loadAdvertise, so
                // getPath yields the file-system path that deleteAdvertise removes.
                pathList.add(uri.getPath());
            }
            deleteAdvertise(pathList);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the activity's listeners and clears the adapter from the view before teardown,
        // so the adapter no longer calls back into this activity.
        if (mAdvertiseAdapter != null) {
            mAdvertiseAdapter.unregisterCheckStateListener();
            mAdvertiseAdapter.unregisterOnMediaClickListener();
        }
        mSelectedCollection.clear();
        mRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Callback from the adapter whenever an item's check state changes. It keeps the delete button
     * and select-all icon in step with the selection.
     */
    @Override
    public void onUpdate() {
        updateBottomToolbar();
    }

    /**
     * Opens the tapped item in AlbumPreviewActivity in preview-only mode. The current selection is
     * passed as a bundle, and the original-size option is turned off.
     */
    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        Intent intent = new Intent(this, AlbumPreviewActivity.class);
        intent.putExtra(AlbumPreviewActivity.EXTRA_ALBUM, album);
        intent.putExtra(AlbumPreviewActivity.EXTRA_ITEM, item);
        intent.putExtra("extra_default_bundle", mSelectedCollection.getDataWithBundle());
        intent.putExtra("extra_result_original_enable", false);
        intent.putExtra("preview_only", true);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }
}
