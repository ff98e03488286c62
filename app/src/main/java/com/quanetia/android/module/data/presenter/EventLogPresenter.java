/*
 * Drives a paged, filterable list of event logs for one log type. Each query runs against
 * EventLogSource inside an RxJava Observable, and the results go to the contract view.
 * loadEventLogs() first fixes the lowest matching id in mMinEventLogId and fetches the first page;
 * loadMoreEventLogs() then continues from mLastLoadedEventLogId, and shouldLoad() compares the two
 * to decide whether another page exists. Deletes and clears run the same way and, on success,
 * leave delete mode, drop the filter and reload from the first page. Every subscription goes into
 * one shared CompositeDisposable so stop() can cancel pending work, and start() must run before
 * any query because it creates the source.
 */
package com.quanetia.android.module.data.presenter;

import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.contract.EventLogContract;
import com.quanetia.android.module.data.model.EventLog;
import com.quanetia.android.module.data.model.FilterType;
import com.quanetia.android.module.data.provider.EventLogSource;
import com.quanetia.android.util.ListUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents paged event logs of one type (mType) under an optional filter. Filter codes are shared
 * by every query here: null or 0 means no filter, 1 to 3 use the clause, and 4, 5 and 6 map to
 * status 0, 1 and 2 and ignore the clause.
 */
public class EventLogPresenter implements EventLogContract.Presenter {
    /**
     * Page size for both the first load and each later page.
     */
    private static final int LOAD_THRESHOLD = 100;

    /**
     * Set once in the constructor, which also registers this presenter with the view.
     */
    private final EventLogContract.View mView;
    /**
     * Created by start() and nulled by stop(); each query reads it only inside its subscribe
     * callback, so it must be non-null by the time a load or delete subscribes.
     */
    private EventLogSource mEventLogSource;
    /**
     * Null until the first subscription and again after clearDisposable(); addDisposable()
     * rebuilds it.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Reset to false by start() and after any successful delete; otherwise changed only through
     * setInDeleteMode(), which also updates the view.
     */
    private boolean mIsInDeleteMode = false;
    /**
     * Passed to every source call as the log type.
     */
    private int mType;
    /**
     * Null and code 0 both mean unfiltered; each query reads it afresh when it subscribes, and a
     * non-null setFiltering() reloads so the minimum and the cursor are recomputed together.
     */
    private FilterType mFilterType;
    /**
     * Stays 0 until a query sets it, and shouldLoad() reports no further pages while it is 0.
     */
    private long mMinEventLogId = 0;
    /**
     * Paging cursor: the first page ignores it and starts from 0, then it holds the id of the last
     * log of the newest page and is passed as the start bound of the next loadMoreEventLogs()
     * query.
     */
    private long mLastLoadedEventLogId = 0;

    /**
     * Registers with the view immediately, but no source exists until start() runs, so no query
     * can run before then.
     */
    public EventLogPresenter(EventLogContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    /**
     * Must use the same filter code as the page query that follows, or the paging cursor is
     * compared against the wrong bound. An unknown code matches no case and leaves the previous
     * value in place.
     */
    private void initMinEventLogId() {
        if (mFilterType == null || mFilterType.getType() == 0) {
            mMinEventLogId = mEventLogSource.getMinEventLogId(mType);
            return;
        }

        switch (mFilterType.getType()) {
            case 1:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByPin(mType, mFilterType.getClause());
                break;
            case 2:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByName(mType, mFilterType.getClause());
                break;
            case 3:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByDate(mType, mFilterType.getClause());
                break;
            case 4:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByStatus(mType, 0);
                break;
            case 5:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByStatus(mType, 1);
                break;
            case 6:
                mMinEventLogId = mEventLogSource.getMinEventLogIdByStatus(mType, 2);
                break;
        }
    }

    private void updateLastLoadedEventLogId(final List<EventLog> eventLogs) {
        // A null or empty page moves the cursor onto the minimum, which makes shouldLoad() false
        // and ends paging. For example, with minimum 5, a page ending at id 120 allows another
        // load, while an empty page sets the cursor to 5 and stops.
        mLastLoadedEventLogId = ListUtils.isEmpty(eventLogs) ? mMinEventLogId : eventLogs.get(eventLogs.size() - 1).getId();
    }

    /**
     * Recreated on demand because clearDisposable() drops the old one, and a disposed
     * CompositeDisposable would dispose anything added to it afterward.
     */
    private void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Wraps a source so that an exception thrown while the subscription is live is rethrown, and
     * Observable.create turns it into onError, while one thrown after disposal is dropped. For
     * example, a query that fails because stop() disposed the stream and then nulled the source is
     * swallowed instead of being sent to a disposed emitter.
     */
    private static <T> ObservableOnSubscribe<T> guarded(final ObservableOnSubscribe<T> source) {
        return new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    source.subscribe(emitter);
                } catch (Exception e) {
                    // Once stop() has disposed the subscription the error has no receiver.
                    if (!emitter.isDisposed()) {
                        throw e;
                    }
                }
            }
        };
    }

    /**
     * Disposes every tracked subscription at once and drops the container, so the next
     * addDisposable() starts with a fresh one; calling it again while the container is null does
     * nothing.
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void start() {
        // Sets the flag directly, so updateActionViewState() is not called here.
        mIsInDeleteMode = false;
        // A fresh source per start; stop() nulls it, so any query run after stop() fails and only
        // reaches onError.
        mEventLogSource = new EventLogSource(mView.getContext());
    }

    @Override
    public void stop() {
        // Disposes first and then drops the source, so a query still running that hits the null
        // source finds its emitter already disposed, and guarded() drops the failure.
        clearDisposable();
        mEventLogSource = null;
    }

    @Override
    public void loadEventLogs() {
        // The query body below runs only when subscribe() is called at the end of this chain, and
        // it is composed with LoadingTransformer using the loading hint string.
        Observable.create(guarded(new ObservableOnSubscribe<List<EventLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EventLog>> emitter) throws Exception {
                // to update the mMinEventLogId.
                initMinEventLogId();

                // Stays null if the filter code matches no case.
                List<EventLog> eventLogs = null;

                if (mFilterType == null || mFilterType.getType() == 0) {
                    // The first page always starts from cursor 0; only loadMoreEventLogs() passes
                    // the last loaded id.
                    eventLogs = mEventLogSource.loadEventLogs(mType, 0, LOAD_THRESHOLD);
                } else {
                    switch (mFilterType.getType()) {
                        case 1:
                            eventLogs = mEventLogSource.filterByPin(mType, mFilterType.getClause(), 0, LOAD_THRESHOLD);
                            break;
                        case 2:
                            eventLogs = mEventLogSource.filterByName(mType, mFilterType.getClause(), 0, LOAD_THRESHOLD);
                            break;
                        case 3:
                            eventLogs = mEventLogSource.filterByDate(mType, mFilterType.getClause(), 0, LOAD_THRESHOLD);
                            break;
                        case 4:
                            eventLogs = mEventLogSource.filterByStatus(mType, 0, 0, LOAD_THRESHOLD);
                            break;
                        case 5:
                            eventLogs = mEventLogSource.filterByStatus(mType, 1, 0, LOAD_THRESHOLD);
                            break;
                        case 6:
                            eventLogs = mEventLogSource.filterByStatus(mType, 2, 0, LOAD_THRESHOLD);
                            break;
                    }
                }

                // Sets the cursor from this page so loadMoreEventLogs() continues after it; for
                // example, a page whose last log has id 901 makes the next request start from 901.
                updateLastLoadedEventLogId(eventLogs);

                // An unknown filter code leaves the list null, so an empty list is sent instead of
                // null.
                emitter.onNext(eventLogs == null ? new ArrayList<EventLog>() : eventLogs);
                emitter.onComplete();
            }
        })).compose(new LoadingTransformer<>(mView.getContext(), R.string.data_loading_hint))
                .subscribe(new Observer<List<EventLog>>() {
                    // Kept so onNext can tell whether this subscription was disposed; it is also
                    // added to the shared container so stop() can cancel it.
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<EventLog> eventLogs) {
                        // Results that arrive after stop() has disposed the subscription never
                        // reach the view.
                        if (mDisposable == null || mDisposable.isDisposed()) return;
                        mView.showEventLogs(eventLogs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors, including those caused by a null source, are only printed; the
                        // view is not told and keeps its current list.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void setFiltering(FilterType filtering) {
        // Stored before the reload so that the query reads the new filter.
        mFilterType = filtering;
        // Null only clears the filter without reloading, so callers that reset the filter must
        // call loadEventLogs() themselves.
        if (mFilterType == null) {
            return;
        }

        // The reload recomputes both the minimum and the cursor for the new filter, starting from
        // cursor 0.
        loadEventLogs();
    }

    @Override
    public FilterType getFiltering() {
        return mFilterType;
    }

    @Override
    public void openDetails(EventLog eventLog) {
        mView.showDetailsUi(eventLog);
    }

    @Override
    public void deleteEventLog(EventLog eventLog) {
        // Wraps the single log in a new list so that single and bulk deletes share one path and
        // the same reload behaviour.
        final List<EventLog> eventLogs = new ArrayList<>();
        eventLogs.add(eventLog);

        deleteEventLogs(eventLogs);
    }

    @Override
    public void deleteEventLogs(final List<EventLog> eventLogs) {
        Observable.create(guarded(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The source result becomes the only emitted value; a throw here goes through
                // guarded() to onError.
                emitter.onNext(mEventLogSource.deleteEventLogs(eventLogs));
                emitter.onComplete();
            }
        })).compose(new LoadingTransformer<>(mView.getContext(), R.string.data_deleting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (mDisposable == null || mDisposable.isDisposed()) return;

                        // A null result counts as failure.
                        final boolean success = aBoolean != null && aBoolean;
                        // The filter is cleared before reloading so that the refreshed list is
                        // unfiltered. Delete mode is left only on success.
                        if (success) {
                            setInDeleteMode(false);
                            setFiltering(null);
                            loadEventLogs();
                        }

                        // The view always gets the outcome, whether or not a reload was started.
                        mView.showDeleteCompletedMessage(success);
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
    public void clearEventLogs() {
        Observable.create(guarded(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean success = false;

                // Deletes only what the current filter selects, so the filter must not be cleared
                // before this runs. An unknown code deletes nothing and reports failure.
                if (mFilterType == null || mFilterType.getType() == 0) {
                    success = mEventLogSource.deleteAllEventLogs(mType);
                } else {
                    switch (mFilterType.getType()) {
                        case 1:
                            success = mEventLogSource.deleteEventLogsByPin(mType, mFilterType.getClause());
                            break;
                        case 2:
                            success = mEventLogSource.deleteEventLogsByName(mType, mFilterType.getClause());
                            break;
                        case 3:
                            success = mEventLogSource.deleteEventLogsByDate(mType, mFilterType.getClause());
                            break;
                        case 4:
                            success = mEventLogSource.deleteEventLogsByStatus(mType, 0);
                            break;
                        case 5:
                            success = mEventLogSource.deleteEventLogsByStatus(mType, 1);
                            break;
                        case 6:
                            success = mEventLogSource.deleteEventLogsByStatus(mType, 2);
                            break;
                    }
                }

                // Emits exactly one result and then completes, so onNext runs at most once per
                // clear.
                emitter.onNext(success);
                emitter.onComplete();
            }
        })).compose(new LoadingTransformer<>(mView.getContext(), R.string.data_deleting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (mDisposable == null || mDisposable.isDisposed()) return;

                        // Same outcome handling as deleteEventLogs(): null counts as failure, and
                        // only success leaves delete mode, clears the filter and reloads.
                        final boolean success = aBoolean != null && aBoolean;
                        if (success) {
                            setInDeleteMode(false);
                            // The filter is cleared only here, after the filtered delete in
                            // subscribe has already read it.
                            setFiltering(null);
                            loadEventLogs();
                        }

                        mView.showDeleteCompletedMessage(success);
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
    public void setInDeleteMode(boolean isInDeleteMode) {
        // The view is told on every call, even when the value is unchanged.
        mIsInDeleteMode = isInDeleteMode;
        mView.updateActionViewState(isInDeleteMode);
    }

    @Override
    public boolean isInDeleteMode() {
        return mIsInDeleteMode;
    }

    @Override
    public void setType(int type) {
        // Only stores the type; the minimum and the cursor still belong to the previous type until
        // loadEventLogs() runs.
        mType = type;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * For example, minimum 5 with cursor 120 gives true and cursor 5 gives false; a minimum of 0,
     * whether unset or returned as 0 by the source, gives false whatever the cursor.
     */
    @Override
    public boolean shouldLoad() {
        // More pages remain only while the last loaded id is still above the minimum id for the
        // current type and filter.
        return mMinEventLogId > 0 && mLastLoadedEventLogId > mMinEventLogId;
    }

    @Override
    public void loadMoreEventLogs() {
        // Unlike loadEventLogs(), this does not recompute the minimum, so it relies on
        // loadEventLogs() having run for the same type and filter; its threading and loading
        // indicator are set up explicitly below instead of through LoadingTransformer.
        Observable.create(guarded(new ObservableOnSubscribe<List<EventLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EventLog>> emitter) throws Exception {
                List<EventLog> eventLogs = null;

                if (mFilterType == null || mFilterType.getType() == 0) {
                    // Passes the cursor from the previous page as the start bound.
                    eventLogs = mEventLogSource.loadEventLogs(mType, mLastLoadedEventLogId, LOAD_THRESHOLD);
                } else {
                    switch (mFilterType.getType()) {
                        case 1:
                            eventLogs = mEventLogSource.filterByPin(mType, mFilterType.getClause(), mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                        case 2:
                            eventLogs = mEventLogSource.filterByName(mType, mFilterType.getClause(), mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                        case 3:
                            eventLogs = mEventLogSource.filterByDate(mType, mFilterType.getClause(), mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                        case 4:
                            eventLogs = mEventLogSource.filterByStatus(mType, 0, mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                        case 5:
                            eventLogs = mEventLogSource.filterByStatus(mType, 1, mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                        case 6:
                            eventLogs = mEventLogSource.filterByStatus(mType, 2, mLastLoadedEventLogId, LOAD_THRESHOLD);
                            break;
                    }
                }

                // Advances the cursor, or moves it onto the minimum on an empty page so that
                // shouldLoad() turns false.
                updateLastLoadedEventLogId(eventLogs);

                emitter.onNext(eventLogs == null ? new ArrayList<EventLog>() : eventLogs);
                emitter.onComplete();
            }
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shows the in-list loading indicator as soon as the stream is subscribed.
                        mView.addLoadingView();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs once the stream completes, fails or is disposed, so the indicator
                        // is removed and setLoaded() is called even when the query throws.
                        mView.removeLoadingView();
                        mView.setLoaded();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<EventLog>>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable = disposable;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(List<EventLog> eventLogs) {
                        if (mDisposable == null || mDisposable.isDisposed()) return;

                        // Appends to the list already shown, whereas loadEventLogs() replaces it
                        // through showEventLogs().
                        mView.addEventLogs(eventLogs);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed page is only printed; the view gets no message, though
                        // doFinally still ends the loading state.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
