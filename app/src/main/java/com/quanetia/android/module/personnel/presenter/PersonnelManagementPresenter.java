/*
 * Runs personnel repository work (listing, filtering, deleting, clearing, importing, exporting)
 * through RxJava and hands each result to the contract view. Most operations wrap one blocking
 * repository call in Observable.create, then either compose it with LoadingTransformer or run it
 * on io and observe on the main thread. Each observer registers its Disposable in a shared
 * composite through addDisposable and calls the view only while that disposable is live.
 * filterPersonsInstantly instead keeps one debounced PublishSubject chain alive across calls,
 * tracked in a separate composite. start() opens the repository's DAO, and stop() disposes every
 * subscription before releasing the DAO and the repository singleton.
 */
package com.quanetia.android.module.personnel.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelManagementContract;
import com.quanetia.android.module.personnel.model.PersonBean;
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

/**
 * Presenter for the personnel list: loading, filtering, deleting, importing and exporting. Every
 * subscription is tracked so that stop() can cut all pending view callbacks at once.
 */
public class PersonnelManagementPresenter implements PersonnelManagementContract.Presenter {
    /**
     * Receives every result, and also supplies the Context used for the DAO and for each
     * LoadingTransformer.
     */
    private final PersonnelManagementContract.View mView;
    /**
     * Obtained once in the constructor; stop() calls destroyInstance(), and this final field keeps
     * referring to the instance fetched here.
     */
    private final PersonnelDataRepository mPersonnelDataRepository;

    /**
     * Holds the subscriptions of the one-shot operations. It is null until the first
     * addDisposable() call and again after clearDisposable().
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Kept apart from mCompositeDisposable and holding only the instant-filter observer; its
     * liveness is also the test that observer uses before showing results.
     */
    private CompositeDisposable mFilterCompositeDisposable;
    /**
     * The single subscriber of the debounce chain built in filterPersonsInstantly.
     */
    private DisposableObserver<List<PersonBean>> mDisposableFilterObserver;
    /**
     * Input of the instant-filter chain. Null means no chain exists, so the next
     * filterPersonsInstantly call builds one.
     */
    private PublishSubject<String> mPublishSubject;

    public PersonnelManagementPresenter(PersonnelManagementContract.View view) {
        mView = view;
        mPersonnelDataRepository = PersonnelDataRepository.getInstance();
    }

    /**
     * The composite is created lazily because clearDisposable() nulls it. A disposed
     * CompositeDisposable would dispose anything added later, so a fresh one is needed after each
     * clear.
     */
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Disposes the given subscription without removing it from mCompositeDisposable. Null or
     * already disposed input is a no-op.
     */
    public void removeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Clear all disposables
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

        // This observer was added to mFilterCompositeDisposable, so it is already disposed above
        // and only the reference is dropped here.
        if (mDisposableFilterObserver != null) {
            mDisposableFilterObserver = null;
        }

        // Dropping the subject makes the next filterPersonsInstantly call build a fresh subject
        // and chain, since the old chain's observer is now disposed.
        if (mPublishSubject != null) {
            mPublishSubject = null;
        }

    }

    /**
     * The query runs on the io scheduler, so each switchMap step is off the main thread. An empty
     * or null query returns the full list instead of a filtered one.
     */
    private Observable<List<PersonBean>> getFilterObservable(final String query) {
        return Observable
                .create(new ObservableOnSubscribe<List<PersonBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<PersonBean>> e) throws Exception {
                        // The repository call blocks the io thread. An exception thrown inside
                        // subscribe is routed by create() to onError, where the caller's
                        // onErrorResumeNext swallows it.
                        e.onNext(TextUtils.isEmpty(query) ? mPersonnelDataRepository.queryPersonList() : mPersonnelDataRepository.filterPersonList(query));
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void start() {
        // Opens the repository's DAO with the view's Context. stop() closes it again through
        // releaseDao().
        mPersonnelDataRepository.initDao(mView.getContext());
    }

    @Override
    public void stop() {
        // Subscriptions are disposed before the DAO is released and the repository singleton
        // destroyed. This way a result arriving late is not delivered to the view.
        clearDisposable();
        mPersonnelDataRepository.releaseDao();
        PersonnelDataRepository.destroyInstance();
    }

    @Override
    public void loadPersons(boolean showOnHeadProgress) {
        // Nothing runs until one of the two subscribe calls at the end of this method. The source
        // emits exactly one list and completes.
        Observable<List<PersonBean>> observable = Observable.create(new ObservableOnSubscribe<List<PersonBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PersonBean>> e) throws Exception {
                List<PersonBean> personList = mPersonnelDataRepository.queryPersonList();
                e.onNext(personList);
                e.onComplete();
            }
        });

        Observer<List<PersonBean>> observer = new Observer<List<PersonBean>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(final Disposable d) {
                // Kept so onNext can tell whether clearDisposable() has cancelled this
                // subscription in the meantime.
                this.mDisposable = d;
                // Registering in the shared composite is what lets stop() cancel a load that is
                // still running.
                addDisposable(d);
            }

            @Override
            public void onNext(final List<PersonBean> personList) {
                // This guard keeps the view from being touched once clearDisposable() has disposed
                // this subscription.
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mView.showPersons(personList);
                }
            }

            @Override
            public void onError(final Throwable e) {
                // Errors are only printed. The view receives no call, so a failed load leaves
                // whatever list it was showing.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

        };

        // With the progress indicator, the chain is only composed with LoadingTransformer. Without
        // it, the query runs on io and results are delivered on the main thread.
        if (showOnHeadProgress) {
            observable.compose(new LoadingTransformer(mView.getContext(),
                    R.string.loading_hint)).subscribe(observer);
        } else {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    @Override
    public void deletePersons(final List<Personnel> selectedPersons) {
        // Deletion runs inside the loading transformer. The list is refreshed even when the
        // repository reports failure; only the message differs.
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // Runs the delete on whatever thread LoadingTransformer subscribes on. The
                        // repository's Boolean is passed through unchanged.
                        e.onNext(mPersonnelDataRepository.deletePersonList(selectedPersons));
                        e.onComplete();
                    }
                })
                .compose(new LoadingTransformer(mView.getContext(),
                        R.string.deleting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mView.removeDeletedPersons();
                            // A null result counts as failure.
                            mView.showDeleteCompletedMessage(isSuccess != null && isSuccess);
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

    @Override
    public void deletePerson(Personnel personnel) {
        // Runs synchronously on the caller's thread. There is no loading hint and no disposable
        // tracking, and the repository's result is ignored.
        List<Personnel> personnelList = new ArrayList<>();
        personnelList.add(personnel);
        mPersonnelDataRepository.deletePersonList(personnelList);
    }

    @Override
    public void importPersons(final Uri fileUri) {
        Observable
                .create(new ObservableOnSubscribe<ImportResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<ImportResult> e) throws Exception {


                        // Fresh counters for each import, handed to importUser to increment. Their
                        // values are read only after importUser returns.
                        AtomicInteger successCounter = new AtomicInteger(0);
                        AtomicInteger failCounter = new AtomicInteger(0);
                        // The Uri's path component is used directly as a filesystem path. The
                        // repository increments the two counters while it imports.
                        boolean result = mPersonnelDataRepository.importUser(new File(fileUri.getPath()), successCounter, failCounter);
                        // Snapshots the outcome into plain fields, so the observer on the
                        // delivering thread needs no atomics.
                        ImportResult importResult = new ImportResult();
                        importResult.result = result;
                        importResult.failCounter = failCounter.get();
                        importResult.successCounter = successCounter.get();
                        e.onNext(importResult);
                        e.onComplete();
                    }
                })
                .compose(new LoadingTransformer(mView.getContext(),
                        R.string.importing_hint))
                .subscribe(new Observer<ImportResult>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ImportResult result) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            // The per-count message is shown only when the import succeeded and
                            // both counts are non-zero. For example, 10 imported and 0 failed
                            // falls through to the plain success message.
                            if (result.result && result.successCounter != 0 && result.failCounter != 0) {
                                mView.showImportCompletedMessage(result.successCounter, result.failCounter);
                            } else {
                                // Used for every other case, including failure. For example,
                                // result false with 3 imported and 2 failed shows only the failure
                                // message, without counts.
                                mView.showImportCompletedMessage(result.result);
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

    @Override
    public void exportPersons(final Uri folderUri) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // As in importPersons, the Uri's path is taken as a filesystem path, here
                        // a folder to export into.
                        boolean result = mPersonnelDataRepository.exportUser(new File(folderUri.getPath()));

                        // 等待2秒
                        ThreadHelper.sleep(2000);

                        // Emitted only after the wait above, so onNext runs at least that long
                        // after exportUser returned, whatever its result.
                        e.onNext(result);
                        e.onComplete();
                    }
                })
                .compose(new LoadingTransformer(mView.getContext(),
                        R.string.exporting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            // No list refresh follows an export, unlike delete; only the message
                            // is shown.
                            mView.showExportCompletedMessage(isSuccess != null && isSuccess);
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
     * Each call starts an independent query. Overlapping calls are not cancelled, and each one
     * delivers its own list to showPersons.
     */
    @Override
    public void filterPersons(final String query, boolean showOnHeadProgress) {
        // Same query rule as getFilterObservable: an empty query loads everything.
        Observable<List<PersonBean>> observable = Observable
                .create(new ObservableOnSubscribe<List<PersonBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<PersonBean>> e) throws Exception {
                        e.onNext(TextUtils.isEmpty(query) ? mPersonnelDataRepository.queryPersonList() : mPersonnelDataRepository.filterPersonList(query));
                        e.onComplete();
                    }
                });

        Observer<List<PersonBean>> observer = new Observer<List<PersonBean>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                this.mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(List<PersonBean> personList) {
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mView.showPersons(personList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // As in loadPersons, a failed filter is only printed and the view keeps its
                // current list.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

        };

        if (showOnHeadProgress) {
            observable.compose(new LoadingTransformer(mView.getContext(),
                    R.string.loading_hint)).subscribe(observer);
        } else {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    @Override
    public void clearPersons() {
        // Removes every person, not just a selection. The view then reacts exactly as for a
        // partial delete.
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // The Boolean from deleteAllPersons goes through the same null-as-failure
                        // check as a partial delete.
                        e.onNext(mPersonnelDataRepository.deleteAllPersons());
                        e.onComplete();
                    }
                })
                .compose(new LoadingTransformer(mView.getContext(),
                        R.string.deleting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mView.removeDeletedPersons();
                            mView.showDeleteCompletedMessage(isSuccess != null && isSuccess);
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

    @Override
    public long getPersonTotalCount() {
        // Runs synchronously on the caller's thread, not through Rx.
        return mPersonnelDataRepository.getPersonTotalCount();
    }

    @Override
    public void filterPersonsInstantly(final String query) {
        // The chain is built only on the first call, or the first after clearDisposable(). Later
        // calls just push their query into the existing subject.
        if (mPublishSubject == null) {
            mPublishSubject = PublishSubject.create();

            // A DisposableObserver is itself a Disposable, so it can be put into
            // mFilterCompositeDisposable and cancelled with the whole chain.
            mDisposableFilterObserver = new DisposableObserver<List<PersonBean>>() {

                @Override
                public void onNext(List<PersonBean> people) {
                    // Results are shown only while the filter composite exists and is not
                    // disposed, that is, until clearDisposable().
                    if (mFilterCompositeDisposable != null && !mFilterCompositeDisposable.isDisposed()) {
                        mView.showPersons(people);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                }

            };
            // Only a query followed by 500 ms without another one is run. switchMap then drops any
            // still-running earlier query. For example, "a", "ab" and "abc" typed within 500 ms
            // run just "abc".
            mPublishSubject
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .switchMap(new Function<String, ObservableSource<List<PersonBean>>>() {
                        @Override
                        public ObservableSource<List<PersonBean>> apply(String s) throws Exception {
                            // Each query's errors become an empty stream, so a failed query shows
                            // nothing and ends neither the subject nor the outer chain, leaving it
                            // ready for the next query. debounce emits on RxJava's computation
                            // scheduler, and the inner query runs on io, hence the observeOn
                            // below.
                            return getFilterObservable(s).onErrorResumeNext(Observable.<List<PersonBean>>empty());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDisposableFilterObserver);

            // Null on the first build, and again after clearDisposable() dropped the previous
            // composite.
            if (mFilterCompositeDisposable == null) {
                mFilterCompositeDisposable = new CompositeDisposable();
            }
            // Disposing this composite cuts the subject's subscription, which stops debounce and
            // any running switchMap query.
            mFilterCompositeDisposable.add(mDisposableFilterObserver);

        }

        // The subscription above is made before this push. PublishSubject does not replay, so
        // pushing first would lose the first query.
        mPublishSubject.onNext(query);
    }

    /**
     * Carries the import outcome and both counters from the io work to the observer.
     */
    class ImportResult {
        /**
         * The value importUser returned, which decides between the two view messages together with
         * the counts.
         */
        public boolean result;
        /**
         * Number of records counted as imported by the repository during this import.
         */
        public int successCounter;
        /**
         * Number of records counted as failed. A non-zero value together with a non-zero
         * successCounter triggers the per-count message.
         */
        public int failCounter;

    }

}
