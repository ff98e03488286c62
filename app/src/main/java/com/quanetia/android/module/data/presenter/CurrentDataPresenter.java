/*
 * Shows how many event log records are stored and runs backup, full clear and selective deletion
 * of those records as Rx work wrapped in a loading transformer. start() creates the EventLogSource
 * and pushes the first count to the view. stop() drops the source and disposes the tracked
 * subscriptions, so the count methods and the Rx bodies depend on start() having run. After a
 * successful backup the view is asked to confirm deleting the backed-up logs, and a successful
 * clear or deletion refreshes the usage figure.
 */
package com.quanetia.android.module.data.presenter;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.io.DiskUtils;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.contract.CurrentDataContract;
import com.quanetia.android.module.data.provider.BackupManager;
import com.quanetia.android.module.data.provider.EventLogSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class CurrentDataPresenter implements CurrentDataContract.Presenter {

    private final CurrentDataContract.View mView;
    /**
     * Null outside the span from start() to stop(); currentCount(), syncedCount() and the Rx
     * bodies all dereference it.
     */
    private EventLogSource mEventLogSource;
    private CompositeDisposable compositeDisposable;


    /**
     * Recreates the composite lazily, because clearDisposable() nulls it and a disposed composite
     * would immediately dispose anything added to it.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Uses dispose() rather than clear(); because the field is then nulled, later work still gets
     * a new composite through addDisposable().
     */
    public void clearDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public CurrentDataPresenter(CurrentDataContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Each start() makes a new source and then fills the usage view from it at once.
        mEventLogSource = new EventLogSource(mView.getContext());
        refreshDataUsage();
    }

    @Override
    public void stop() {
        mEventLogSource = null;
        clearDisposable();

    }

    @Override
    public void refreshDataUsage() {
        long count = currentCount();
        mView.updateDataUsageView(count, 200000L);
    }

    @Override
    public long currentCount() {
        return mEventLogSource.getTotalCount();
    }

    @Override
    public void backup(final boolean syncedOnly) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                // Free space by removing the oldest backup first
                if (DiskUtils.isLowDiskSpace()) {
                    FileUtils.deleteOldestFile(StorageProfile.getDirectory(SettingManager.EVENT_BACKUP_DIRECTORY), 1);
                }

                // The backup runs after any disk cleanup, passing syncedOnly through with a fixed
                // false third argument; its Boolean return becomes the single emitted value.
                e.onNext(BackupManager.getInstance().backupCurrentDb(mView.getContext(), syncedOnly, false));
                e.onComplete();
            }
        }).compose(new LoadingTransformer(mView.getContext(), R.string.backup_in_progress_hint))
                .subscribe(new Observer<Boolean>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // Ignored once stop() has disposed this subscription, so neither the
                        // message nor the delete prompt reaches a stopped view.
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        boolean result = value != null && value;
                        mView.showBackupCompletedMessage(result);
                        if (result) {
                            // Passing the same syncedOnly flag ties the offered deletion to the
                            // choice used for this backup.
                            mView.confirmDeleteBackupEventLogs(syncedOnly);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error thrown during backup reports failure to the view in the same
                        // way a false result does.
                        e.printStackTrace();
                        mView.showBackupCompletedMessage(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void clear() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Emits whatever deleteAllEventLogs() returns; a false or null result shows a
                // failure message without refreshing.
                e.onNext(mEventLogSource.deleteAllEventLogs());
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
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        boolean result = value != null && value;
                        // Refreshing before the message means the usage view already shows the
                        // reduced count when the outcome is reported.
                        if (result) {
                            refreshDataUsage();
                        }
                        mView.showClearCompletedMessage(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showClearCompletedMessage(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public long syncedCount() {
        return mEventLogSource.getSyncedCount();
    }

    @Override
    public void deleteEventLogs(final boolean syncedOnly) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // syncedOnly is forwarded unchanged, so EventLogSource decides which logs are
                // removed for true or false.
                e.onNext(mEventLogSource.deleteEventLogs(syncedOnly));
                e.onComplete();
            }
        }).compose(new LoadingTransformer(mView.getContext(), R.string.deleting_hint))
                .subscribe(new Observer<Boolean>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // Unlike clear(), no message is shown here: success only refreshes the
                        // usage figure, and a false or null result leaves the view as it was.
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        boolean result = value != null && value;
                        if (result) {
                            refreshDataUsage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; this path sends the view no failure notice.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
