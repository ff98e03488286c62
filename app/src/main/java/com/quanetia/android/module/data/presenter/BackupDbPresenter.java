/*
 * Lists the backup database files in the event backup directory, keeps the view's list up to date
 * while the directory is watched, and deletes or exports a single backup as Rx work wrapped in a
 * loading transformer. start() begins a FileObserver on the backup directory, and its create,
 * modify and delete events call loadBackupDb(); a successful delete also reloads the list. Each Rx
 * subscription is added to a lazily created CompositeDisposable in onSubscribe. stop() halts the
 * watcher and clears that set, and each onNext checks whether its own disposable was disposed
 * before it touches the view.
 */
package com.quanetia.android.module.data.presenter;

import android.os.FileObserver;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.contract.BackupDbContract;
import com.quanetia.android.module.data.provider.BackupManager;
import com.quanetia.android.util.ThreadHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public class BackupDbPresenter implements BackupDbContract.Presenter {


    /**
     * Creates the composite on first use, so a disposable added after clearDisposable() has nulled
     * the field goes into a fresh set instead of being lost.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Clears the set, which disposes every tracked disposable, then drops the composite; the next
     * addDisposable() call starts a new one, so work started after stop() is still tracked.
     */
    public void clearDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    private final BackupDbContract.View mView;
    private final BackupDbObserver mBackupDbObserver;
    private CompositeDisposable compositeDisposable;

    public BackupDbPresenter(BackupDbContract.View view) {
        mView = view;
        mView.setPresenter(this);
        // The watcher is built once here but delivers events only between start() and stop().
        mBackupDbObserver = new BackupDbObserver(SettingManager.EVENT_BACKUP_DIRECTORY);
    }

    @Override
    public void start() {
        mBackupDbObserver.startWatching();
    }

    @Override
    public void stop() {
        mBackupDbObserver.stopWatching();
        clearDisposable();
    }

    @Override
    public void loadBackupDb() {
        ArrayList<File> dbList = new ArrayList<>();
        // The String cast picks which listFiles overload is called, and null is passed for that
        // argument.
        FileUtils.listFiles(SettingManager.EVENT_BACKUP_DIRECTORY, dbList, (String) null);
        FileUtils.sortFilesByModifiedTime(dbList);
        mView.showBackupDbList(dbList);
    }

    @Override
    public void delete(final File src) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(BackupManager.getInstance().deleteBackupDb(src));
                e.onComplete();
            }
        }).compose(new LoadingTransformer(mView.getContext(), R.string.deleting_hint))
                .subscribe(new Observer<Boolean>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // Drops the result if stop() has already disposed this subscription, so a
                        // delete that finishes late does not reload the list into a stopped view.
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        if (value != null && value) {
                            loadBackupDb();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void export(final File src, final File dest) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean result = BackupManager.getInstance().exportBackupDb(src, dest);
                // The result is held until ThreadHelper.sleep returns, so the emitted value waits
                // at least that long even when the export itself finishes quickly.
                ThreadHelper.sleep(3000L);
                e.onNext(result);
                e.onComplete();
            }
        }).compose(new LoadingTransformer(mView.getContext(), R.string.exporting_hint))
                .subscribe(new Observer<Boolean>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        mView.showExportCompletedMessage(value != null && value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // observeOn marks itself disposed before it delivers an error, so no
                        // isDisposed check here.
                        mView.showExportCompletedMessage(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Watches the backup directory and passes relevant file changes on to the enclosing
     * presenter's loadBackupDb().
     */
    class BackupDbObserver extends FileObserver {

        public BackupDbObserver(String path) {
            super(path);
        }

        public BackupDbObserver(String path, int mask) {
            super(path, mask);
        }

        // Reload the list whenever a backup file is modified, created or deleted
        @Override
        public void onEvent(int event, String path) {
            // Masks off flag bits outside ALL_EVENTS, such as the directory marker, so a create
            // reported with extra flags still matches the CREATE case; other events, such as opens
            // or reads, fall through and do nothing.
            event &= FileObserver.ALL_EVENTS;
            switch (event) {
                case FileObserver.MODIFY:
                case FileObserver.CREATE:
                case FileObserver.DELETE:
                    loadBackupDb();
                    break;
            }
        }

    }

}
