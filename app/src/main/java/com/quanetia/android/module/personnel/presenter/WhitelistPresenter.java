/*
 * Presents the personnel whitelist to a view and runs its repository operations (load, filter,
 * delete, clear, import, export) as RxJava observables, then hands each outcome back to the view.
 * Each operation wraps one repository call in Observable.create, then subscribes either through a
 * LoadingTransformer or on the io scheduler with delivery on the main thread. Every subscription
 * is registered in a shared CompositeDisposable, so clearDisposable can cancel them all. start
 * must run before any query because it initializes the repository DAO, and stop releases the DAO
 * and destroys the repository singleton. Instant filtering keeps its own long-lived subject
 * pipeline and composite, which are rebuilt after clearDisposable or an error.
 */
package com.quanetia.android.module.personnel.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.WhitelistContract;
import com.quanetia.android.module.personnel.model.WhitelistBean;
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

public class WhitelistPresenter implements WhitelistContract.Presenter {
	private final WhitelistContract.View mView;
	private final PersonnelDataRepository mPersonnelDataRepository;
	/**
	 * Created lazily by addDisposable and set back to null by clearDisposable, so the next
	 * addDisposable after a clear starts a fresh composite instead of adding to a disposed one.
	 */
	private CompositeDisposable mCompositeDisposable;
	/**
	 * Holds only the instant-filter observer; its null or disposed state is what that observer
	 * checks before touching the view.
	 */
	private CompositeDisposable mFilterCompositeDisposable;
	private DisposableObserver<List<WhitelistBean>> mDisposableFilterObserver;
	/**
	 * Non-null while an instant-filter pipeline exists; filterWhitelistsInstantly builds a new
	 * pipeline only when this is null.
	 */
	private PublishSubject<String> mPublishSubject;

	/**
	 * Plain holder that carries the import outcome and the two counts from the background task to
	 * onNext in a single emission.
	 */
	class ImportResult {
		public boolean result;
		public int failCounter;
		public int successCounter;
	}

	public WhitelistPresenter(WhitelistContract.View view) {
		mView = view;
		mPersonnelDataRepository = PersonnelDataRepository.getInstance();
	}

	public void addDisposable(Disposable disposable) {
		if (mCompositeDisposable == null) {
			mCompositeDisposable = new CompositeDisposable();
		}
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Disposes only the given disposable and does not take it out of mCompositeDisposable; a null
	 * or already disposed argument is ignored.
	 */
	public void removeDisposable(Disposable disposable) {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

	/**
	 * After this runs, open view callbacks are dropped and the next call to any operation builds
	 * new composites and a new filter subject.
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

    @Override
    public void start() {
        // Must come before any query in this class, since every observable reads through the DAO
        // that this opens with the view's context.
        mPersonnelDataRepository.initDao(mView.getContext());
    }

    @Override
    public void stop() {
		// Releases the DAO before destroying the singleton; a later start would work on whatever
		// instance getInstance then returns, not on mPersonnelDataRepository.
		mPersonnelDataRepository.releaseDao();
        PersonnelDataRepository.destroyInstance();
    }

    @Override
    public void loadWhitelists(boolean showLoading) {
        // The repository query runs only when subscribed, so the thread it uses is chosen by the
        // branch at the end of this method.
        Observable<List<WhitelistBean>> observable = Observable.create(
                new ObservableOnSubscribe<List<WhitelistBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<WhitelistBean>> e) throws Exception {
                        e.onNext(mPersonnelDataRepository.queryWhiteList());
                        e.onComplete();
                    }
                });

        Observer<List<WhitelistBean>> observer = new Observer<List<WhitelistBean>>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(List<WhitelistBean> list) {
                // Skips the view update once this subscription is disposed, for example by
                // clearDisposable after the view has gone.
                if (mDisposable != null && !mDisposable.isDisposed()) {
					mView.showWhitelists(list);
                }
            }

            @Override
            public void onError(Throwable e) {
		        // Errors are only printed; the view gets no message and keeps its current list.
		        e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };

        // With showLoading the thread handling is left to LoadingTransformer; without it the query
        // is put on the io scheduler and results are delivered on the main thread.
        if (showLoading) {
            observable.compose(new LoadingTransformer(mView.getContext(), R.string.loading_hint))
                    .subscribe(observer);
        } else {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

	@Override
	public long getWhitelistTotalCount() {
		// Runs synchronously on the caller's thread, unlike the other queries here.
		return mPersonnelDataRepository.getWhitelistTotalCount();
	}

	/**
     * 开启异步线程执行删除白名单
     * @param whitelists 要删除的Whitelist
     */
    @Override
    public void deleteWhitelists(final List<Whitelist> whitelists) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The repository's Boolean is passed on unchanged; a null result is treated as
                // false later in onNext.
                Boolean result = mPersonnelDataRepository.deleteWhiteLists(whitelists);
                e.onNext(result);
                e.onComplete();
            }
        });

        observable.compose(new LoadingTransformer(mView.getContext(), R.string.deleting_hint)).subscribe(new Observer<Boolean>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(Boolean result) {
                if (mDisposable != null && !mDisposable.isDisposed()) {

                	// View中移除被删除的Whitelist
                    mView.removeDeletedWhitelists();

                    // 显示删除成功/失败提示
                    mView.showDeleteCompletedMessage(result != null ? result : false);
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
    public void deleteWhitelist(Whitelist whitelist) {
        List<Whitelist> whitelists = new ArrayList<>();
        whitelists.add(whitelist);

        mPersonnelDataRepository.deleteWhiteLists(whitelists);
    }

	/**
     * 通过异步方式从文件导入Whitelist
     * @param fileUri Whitelists文件所在Uri
     */
    @Override
    public void importWhitelist(final Uri fileUri) {

        Observable<ImportResult> observable = Observable.create(new ObservableOnSubscribe<ImportResult>() {
            @Override
            public void subscribe(ObservableEmitter<ImportResult> e) throws Exception {

                AtomicInteger successCounter = new AtomicInteger(0);
                AtomicInteger failCounter = new AtomicInteger(0);

                // The repository fills both counters while importing; AtomicInteger lets it report
                // the counts as well as the boolean result.
                boolean result = mPersonnelDataRepository.importWhitelist(
                        new File(fileUri.getPath()),
                        successCounter,
                        failCounter);

                ImportResult importResult = new ImportResult();
                importResult.result = result;
                importResult.failCounter = failCounter.get();
                importResult.successCounter = successCounter.get();

                e.onNext(importResult);
                e.onComplete();
            }
        });

        observable.compose(new LoadingTransformer(mView.getContext(), R.string.importing_hint)).subscribe(new Observer<ImportResult>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(ImportResult importResult) {
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    // The per-count message is shown only when the import succeeded and both
                    // counts are non-zero. For example, 5 succeeded and 2 failed gives
                    // showImportCompletedMessage(5, 2), while 5 succeeded and 0 failed falls
                    // through to the plain success message.
                    if (importResult.result && importResult.successCounter != 0 && importResult.failCounter != 0) {

                        mView.showImportCompletedMessage(importResult.successCounter,
                                importResult.failCounter);
                    } else {

                        mView.showImportCompletedMessage(importResult.result);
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
     * 导出Whitelists到指定文件夹
     * @param folderUri 文件夹路径Uri
     */
    @Override
    public void exportWhitelist(final Uri folderUri) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The folder Uri is turned into a File through its path, so this works only for
                // Uris whose path is a real file-system location.
                boolean result = mPersonnelDataRepository.exportWhitelist(new File(folderUri.getPath()));

                // The result is emitted only after ThreadHelper.sleep(2000) returns, so the
                // loading state stays up at least that long even for a quick export.
                ThreadHelper.sleep(2000);

                e.onNext(result);
                e.onComplete();
            }
        });

        observable.compose(new LoadingTransformer(mView.getContext(), R.string.exporting_hint)).subscribe(new Observer<Boolean>() {
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(Boolean result) {
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    // A null result is reported to the view as a failed export.
                    mView.showExportCompletedMessage(result != null ? result.booleanValue() : false);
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
	public void filterWhitelists(final String query, boolean showLoading) {
	  Observable<List<WhitelistBean>> observable = Observable.create(
			  new ObservableOnSubscribe<List<WhitelistBean>>() {
		          @Override
		          public void subscribe(ObservableEmitter<List<WhitelistBean>> e) throws Exception {
			          // An empty or null query falls back to the full list instead of filtering,
			          // so clearing the search box shows every entry again.
			          List<WhitelistBean> whitelists = TextUtils.isEmpty(query) ?
					          mPersonnelDataRepository.queryWhiteList() :
					          mPersonnelDataRepository.filterWhiteList(query);
			          e.onNext(whitelists);
			          e.onComplete();
		          }
	          });

	  Observer<List<WhitelistBean>> observer = new Observer<List<WhitelistBean>>() {
		  private Disposable mDisposable;

		  @Override
		  public void onSubscribe(Disposable d) {
			  mDisposable = d;
			  addDisposable(d);
		  }

		  @Override
		  public void onNext(List<WhitelistBean> list) {
			  if (mDisposable != null && !mDisposable.isDisposed()) {
				  mView.showWhitelists(list);
			  }
		  }

		  @Override
		  public void onError(Throwable e) {
			  e.printStackTrace();
		  }

		  @Override
		  public void onComplete() {

		  }
	  };

	  // Threading follows the same two branches as loadWhitelists.
	  if (showLoading) {
		  observable.compose(new LoadingTransformer(mView.getContext(), R.string.loading_hint))
				  .subscribe(observer);
	  } else {
		  observable.subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(observer);
	  }
  }

	/**
	 * 清空所有用户白名单
	 */
	@Override
	public void clearWhitelists() {
		Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				// Reuses the same view callbacks as deleteWhitelists, so the view must handle
				// removeDeletedWhitelists after a full clear.
				Boolean result = mPersonnelDataRepository.deleteAllWhitelists();
				e.onNext(result);
				e.onComplete();
			}
		});

		observable.compose(new LoadingTransformer(mView.getContext(), R.string.deleting_hint)).subscribe(new Observer<Boolean>() {
			private Disposable mDisposable;

			@Override
			public void onSubscribe(Disposable d) {
				mDisposable = d;
				addDisposable(d);
			}

			@Override
			public void onNext(Boolean result) {
				if (mDisposable != null && !mDisposable.isDisposed()) {

					// View中移除被删除的Whitelist
					mView.removeDeletedWhitelists();

					// 显示删除成功/失败提示
					mView.showDeleteCompletedMessage(result != null ? result : false);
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
     * Runs the query on the io scheduler so that switchMap can start it off the debounce timer's
     * thread; an empty filter returns the full list.
     */
    private Observable<List<WhitelistBean>> getFilterObservable(final String filter) {
        return Observable.create(
                new ObservableOnSubscribe<List<WhitelistBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<WhitelistBean>> e) throws Exception {
                        List<WhitelistBean> whitelists = TextUtils.isEmpty(filter) ?
								mPersonnelDataRepository.queryWhiteList() :
                                mPersonnelDataRepository.filterWhiteList(filter);
                        e.onNext(whitelists);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io());
    }

    @Override
    public void filterWhitelistsInstantly(String query) {
        // The first call builds the pipeline once, and later calls only push the query into the
        // existing subject.
        if (mPublishSubject == null) {
            mPublishSubject = PublishSubject.create();

			mDisposableFilterObserver = new DisposableObserver<List<WhitelistBean>>() {
				@Override
				public void onNext(List<WhitelistBean> whitelists) {
					// Once clearDisposable has nulled or disposed the filter composite, late
					// results are not shown.
					if (mFilterCompositeDisposable != null && !mFilterCompositeDisposable.isDisposed()) {
						mView.showWhitelists(whitelists);
					}
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
					// The terminated pipeline cannot be reused, so the next call builds a new one.
					mPublishSubject = null;
				}
			};

            // Debounce passes a query on only after 500 ms without a newer one, and switchMap
            // drops the query still running when a newer one arrives. Typing "a", "ab" and "abc"
            // less than 500 ms apart runs only the "abc" query, and only its list reaches the
            // view.
            mPublishSubject.debounce(500, TimeUnit.MILLISECONDS)
                    .switchMap(new Function<String, ObservableSource<List<WhitelistBean>>>() {
                        @Override
                        public ObservableSource<List<WhitelistBean>> apply(String filter) throws Exception {
                            return getFilterObservable(filter);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
					.subscribe(mDisposableFilterObserver);

            // The observer is added after subscribing, so clearDisposable can dispose the pipeline
            // through this composite.
            if (mFilterCompositeDisposable == null) {
                mFilterCompositeDisposable = new CompositeDisposable();
            }
            mFilterCompositeDisposable.add(mDisposableFilterObserver);
        }
        // The query enters the pipeline only here, after the subscription exists, because a
        // PublishSubject does not replay values to later subscribers.
        mPublishSubject.onNext(query);
    }
}
