/*
 * Drives the blacklist list screen. Each background operation (load, filter, delete, clear,
 * import, export) wraps one PersonnelDataRepository call in an RxJava Observable.create, so the
 * call runs only on subscribe. The observer then hands the result to the view. The plain path
 * subscribes on the io scheduler and observes on the main thread, and the other path composes a
 * LoadingTransformer with a hint string. Every subscription is added to mCompositeDisposable, and
 * each observer drops its result once its own disposable is disposed, so clearDisposable stops
 * pending work from reaching the view. Instant search runs a separate PublishSubject pipeline with
 * its own CompositeDisposable. start initialises the repository's DAO with the view's context, and
 * stop releases it and destroys the shared instance.
 */
package com.quanetia.android.module.personnel.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.BlacklistContract;
import com.quanetia.android.module.personnel.model.BlacklistBean;
import com.quanetia.android.module.personnel.provider.PersonnelDataRepository;
import com.quanetia.android.util.ThreadHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BlacklistPresenter implements BlacklistContract.Presenter {

    private final BlacklistContract.View mView;
    private final PersonnelDataRepository mPersonnelDataRepository;
    /**
     * Created lazily and set to null when cleared. A disposed CompositeDisposable disposes
     * anything added later, so making a new one keeps later operations working.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Null until the first filterBlacklistsInstantly call. While null, the search pipeline is not
     * built.
     */
    private PublishSubject<String> mPublishSubject;
    private DisposableObserver<List<BlacklistBean>> mDisposableFilterObserver;
    /**
     * Kept apart from mCompositeDisposable. The search observer checks this one's disposed state
     * before updating the view.
     */
    private CompositeDisposable mFilterCompositeDisposable;

    public BlacklistPresenter(BlacklistContract.View blacklistView) {
        mView = blacklistView;
        mPersonnelDataRepository = PersonnelDataRepository.getInstance();
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Disposes only the given disposable. It stays in mCompositeDisposable until that is cleared.
     */
    public void removeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Disposing both composites cancels running work and makes the observers' isDisposed checks
     * drop late results. Nulling the subject and observer makes the next filterBlacklistsInstantly
     * build a fresh pipeline.
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }

        if (mFilterCompositeDisposable != null) {
            mFilterCompositeDisposable.dispose();
            mFilterCompositeDisposable = null;
        }

        if (mDisposableFilterObserver != null) {
            mDisposableFilterObserver = null;
        }

        if (mPublishSubject != null) {
            mPublishSubject = null;
        }
    }

    private Observable<List<BlacklistBean>> getFilterObservable(final String key) {
        return Observable.create(new ObservableOnSubscribe<List<BlacklistBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BlacklistBean>> emitter) throws Exception {
                // A null or empty key returns the full list instead of a filtered one.
                List<BlacklistBean> blacklistBeanArrayList = TextUtils.isEmpty(key) ? mPersonnelDataRepository.queryBlackList() : mPersonnelDataRepository.filterBlackList(key);
                emitter.onNext(blacklistBeanArrayList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void start() {
        mPersonnelDataRepository.initDao(mView.getContext());
    }

    @Override
    public void stop() {
        mPersonnelDataRepository.releaseDao();
        PersonnelDataRepository.destroyInstance();
    }

    @Override
    public void loadBlacklists(boolean showLoading) {
        Observable<List<BlacklistBean>> observable = Observable.create(new ObservableOnSubscribe<List<BlacklistBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BlacklistBean>> emitter) throws Exception {
                List<BlacklistBean> blacklistBeanArrayList = mPersonnelDataRepository.queryBlackList();
                emitter.onNext(blacklistBeanArrayList);
                emitter.onComplete();
            }
        });

        Observer<List<BlacklistBean>> tObserver = new Observer<List<BlacklistBean>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(List<BlacklistBean> blacklistBeanArrayList) {
                // If the disposables were cleared while the query ran, the list is dropped instead
                // of reaching the view.
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                mView.showBlacklists(blacklistBeanArrayList);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only printed, and the view receives nothing for that call.
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        if (showLoading) {
            observable.compose(new LoadingTransformer<List<BlacklistBean>>(mView.getContext(), R.string.loading_hint)).subscribe(tObserver);
        } else {
            // Without the loading hint, the query runs on an io thread and the list comes back on
            // the main thread.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tObserver);
        }
    }

    @Override
    public void deleteBlacklists(final List<Blacklist> blacklistList) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean result = mPersonnelDataRepository.deleteBlackLists(blacklistList);
                emitter.onNext(result);
                emitter.onComplete();
            }
        });

        Observer<Boolean> observer = new Observer<Boolean>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
                addDisposable(disposable);
            }

            @Override
            public void onNext(Boolean result) {
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                // The deleted rows are removed first. Then a null or false result is reported as a
                // failure.
                mView.removeDeletedBlacklists();
                mView.showDeleteCompletedMessage(result != null && result);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        observable.compose(new LoadingTransformer<Boolean>(mView.getContext(), R.string.deleting_hint)).subscribe(observer);
    }

    @Override
    public void deleteBlacklist(Blacklist blacklist) {
        List<Blacklist> blacklistList = new ArrayList<>();
        blacklistList.add(blacklist);

        // Runs on the caller's thread with no Rx wrapping, and the repository's boolean result is
        // ignored.
        mPersonnelDataRepository.deleteBlackLists(blacklistList);
    }

    @Override
    public void importBlacklist(final Uri filePath) {
        Observable<ImportResult> observable = Observable.create(new ObservableOnSubscribe<ImportResult>() {
            @Override
            public void subscribe(ObservableEmitter<ImportResult> emitter) throws Exception {
                AtomicInteger successCounter = new AtomicInteger(0);
                AtomicInteger failCounter = new AtomicInteger(0);
                // The repository writes its counts into these AtomicIntegers, which carry them out
                // of the call.
                boolean importResult = mPersonnelDataRepository.importBlacklist(new File(filePath.getPath()), successCounter, failCounter);

                ImportResult result = new ImportResult();
                result.result = importResult;
                result.failCounter = failCounter.get();
                result.successCounter = successCounter.get();

                emitter.onNext(result);
                emitter.onComplete();
            }
        });

        Observer<ImportResult> importResultObserver = new Observer<ImportResult>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
                addDisposable(mDisposable);
            }

            @Override
            public void onNext(ImportResult result) {
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                // Counts are shown only for a successful import with at least one success and at
                // least one failure. For example, 10 imported and 0 failed falls to the else
                // branch and shows only true.
                if (result.result && result.successCounter != 0 && result.failCounter != 0) {
                    mView.showImportCompletedMessage(result.successCounter, result.failCounter);
                } else {
                    mView.showImportCompletedMessage(result.result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        observable.compose(new LoadingTransformer<ImportResult>(mView.getContext(), R.string.importing_hint)).subscribe(importResultObserver);
    }

    @Override
    public void exportBlacklist(final Uri folderUri) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                File folder = new File(folderUri.getPath());
                boolean result = mPersonnelDataRepository.exportBlacklist(folder);
                // Short pause before reporting the result
                ThreadHelper.sleep(2000);
                // The export result is already fixed. The 2000 ms sleep above only delays when it
                // is delivered.
                emitter.onNext(result);
                emitter.onComplete();
            }
        });

        Observer<Boolean> observer = new Observer<Boolean>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
                addDisposable(mDisposable);
            }

            @Override
            public void onNext(Boolean result) {
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                mView.showExportCompletedMessage(result != null && result);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        observable.compose(new LoadingTransformer<Boolean>(mView.getContext(), R.string.exporting_hint)).subscribe(observer);
    }

    @Override
    public void filterBlacklists(final String key, boolean showLoading) {
        Observable<List<BlacklistBean>> observable = Observable.create(new ObservableOnSubscribe<List<BlacklistBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BlacklistBean>> emitter) throws Exception {
                // Same query as getFilterObservable, but without subscribeOn, so the scheduling is
                // chosen below by showLoading.
                List<BlacklistBean> blacklistBeanArrayList = TextUtils.isEmpty(key) ? mPersonnelDataRepository.queryBlackList() : mPersonnelDataRepository.filterBlackList(key);
                emitter.onNext(blacklistBeanArrayList);
                emitter.onComplete();
            }
        });

        Observer<List<BlacklistBean>> tObserver = new Observer<List<BlacklistBean>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(List<BlacklistBean> blacklistBeanArrayList) {
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                mView.showBlacklists(blacklistBeanArrayList);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        if (showLoading) {
            observable.compose(new LoadingTransformer<List<BlacklistBean>>(mView.getContext(), R.string.loading_hint)).subscribe(tObserver);
        } else {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tObserver);
        }
    }

    @Override
    public void clearBlacklists() {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Removes every entry, not only the listed or filtered ones.
                boolean result = mPersonnelDataRepository.deleteAllBlacklists();
                emitter.onNext(result);
                emitter.onComplete();
            }
        });

        Observer<Boolean> observer = new Observer<Boolean>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
                addDisposable(disposable);
            }

            @Override
            public void onNext(Boolean result) {
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                mView.removeDeletedBlacklists();
                mView.showDeleteCompletedMessage(result != null && result);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        observable.compose(new LoadingTransformer<Boolean>(mView.getContext(), R.string.deleting_hint)).subscribe(observer);
    }

    @Override
    public long getBlacklistTotalCount() {
        // Synchronous, on the caller's thread.
        return mPersonnelDataRepository.getBlacklisttTotalCount();
    }

    @Override
    public void filterBlacklistsInstantly(final String text) {
        // Only the first call builds the pipeline. Every call, including the first, then pushes
        // its text into the same subject.
        if (mPublishSubject == null) {
            mPublishSubject = PublishSubject.create();

            mDisposableFilterObserver = new DisposableObserver<List<BlacklistBean>>() {

                @Override
                public void onNext(List<BlacklistBean> beanArrayList) {
                    // Checks the filter composite, not this observer. Once clearDisposable nulls
                    // the composite, no further lists reach the view.
                    if (mFilterCompositeDisposable == null || mFilterCompositeDisposable.isDisposed()) {
                        return;
                    }

                    mView.showBlacklists(beanArrayList);
                }

                @Override
                public void onError(Throwable e) {

                }


                @Override
                public void onComplete() {

                }
            };

            // debounce passes text on only after 500 ms without a newer value. Typing "a", "ab"
            // and "abc" within 500 ms queries only "abc". switchMap drops an older query's result
            // when newer text arrives, and the empty fallback keeps one failed query from ending
            // the pipeline.
            mPublishSubject
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .switchMap(new Function<String, ObservableSource<List<BlacklistBean>>>() {
                        @Override
                        public ObservableSource<List<BlacklistBean>> apply(String s) throws Exception {
                            return getFilterObservable(s).onErrorResumeNext(Observable.<List<BlacklistBean>>empty());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDisposableFilterObserver);

            if (mFilterCompositeDisposable == null) {
                mFilterCompositeDisposable = new CompositeDisposable();
            }
            // The observer is disposed through this composite in clearDisposable.
            mFilterCompositeDisposable.add(mDisposableFilterObserver);
        }
        mPublishSubject.onNext(text);
    }

    /**
     * Carries importBlacklist's outcome from the worker thread to the observer, with the counts
     * copied out of the AtomicIntegers.
     */
    class ImportResult {
        public boolean result;
        public int successCounter;
        public int failCounter;
    }
}
