/*
 * Base for workbench panels that inflate a layout chosen by the subclass, show and hide
 * themselves, and run an inactivity timer. The timer handler exists only while the view is
 * attached: show starts it, hide cancels it, and touches and key presses reset it at most once per
 * three seconds. Editor text is checked first synchronously, then on an AsyncTask whose result
 * goes to onEditorError. Only one task is tracked, and hiding or detaching cancels it while it
 * runs. Subclass hooks run before and after each show and hide.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quanetia.android.module.workbench.widget.OnVisibilityChangeListener;
import com.quanetia.android.module.workbench.widget.UserInteractionListener;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

public abstract class WorkbenchTimeoutView extends FrameLayout
        implements WorkbenchViewListener, UserInteractionListener, OnEditorListener {

    /**
     * Created on attach and set to null on detach, so show, hide and interaction skip the timer
     * while detached.
     */
    private InactivityTimeoutHandler mUserHandler;

    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    private UserInteractionListener mUserInteractionListener;

    /**
     * Time of the last interaction that counted; starting at 0 makes the first one always count.
     */
    private long mLastInteractTimeInMillis;

    /**
     * Most recent validation task; each new editor text replaces it.
     */
    public AsyncTask mTask;

    public WorkbenchTimeoutView(Context context) {
        super(context);
        mLastInteractTimeInMillis = 0;
        init(context);
    }

    public WorkbenchTimeoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLastInteractTimeInMillis = 0;
        init(context);
    }

    public WorkbenchTimeoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLastInteractTimeInMillis = 0;
        init(context);
    }

    public WorkbenchTimeoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mLastInteractTimeInMillis = 0;
        init(context);
    }

    /**
     * getLayoutResId runs here, during construction, so implementations must not rely on subclass
     * instance fields, which are not yet initialized.
     */
    private void init(Context context) {
        final LayoutInflater li = LayoutInflater.from(context);
        li.inflate(getLayoutResId(), this);
    }

    /**
     * Cancels only a task in the RUNNING state, without interrupting its thread; AsyncTask then
     * skips onPostExecute, so a stale result never reaches onEditorError.
     */
    private void cancelAsyncTask() {
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(false);
        }
    }

    /**
     * Order matters: the pending check and the timer stop before the view goes GONE, and onHidden
     * runs last even when the view was already hidden. With interruptily true the visibility
     * listener is not told.
     */
    private void internalHide(boolean interruptily) {
        this.cancelAsyncTask();

        this.onPrepareHide();

        if (mUserHandler != null) {
            mUserHandler.cancel();
        }

        if (getVisibility() != GONE) {
            this.setVisibility(GONE);
            if (!interruptily && mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(WorkbenchTimeoutView.this, false);
            }
        }

        this.onHidden();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh handler for each attach, bound with the timeout the subclass reports at this
        // moment.
        this.mUserHandler = InactivityTimeoutHandler.newInstance();
        this.mUserHandler.bind(this, this.getInactivityTimeout());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the handler and any running check before the view leaves the window.
        if (mUserHandler != null) {
            this.mUserHandler.unbind();
            this.mUserHandler = null;
        }
        this.cancelAsyncTask();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from XML, so a view built in code never gets
        // onLayoutInflated from here.
        onLayoutInflated();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as interaction before it is dispatched, whether or not a child
        // consumes it.
        this.onUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        this.onUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Allows one timer reset and listener call per 3000 ms. Example: touches at t, t+2000 and
     * t+3500 count at t and t+3500, because the ignored touch does not move the stored time.
     * Math.abs lets a clock set backwards still count, and a gap of exactly 3000 does not count.
     */
    @Override
    public void onUserInteraction() {
        long delta;
        long current = System.currentTimeMillis();
        delta = Math.abs(current - this.mLastInteractTimeInMillis);
        if (delta > 3000) {
            this.mLastInteractTimeInMillis = current;
            if (this.mUserHandler != null) {
                this.mUserHandler.reset();
            }

            if (this.mUserInteractionListener != null) {
                this.mUserInteractionListener.onUserInteraction();
            }
        }
    }

    /**
     * onPrepareShow runs before the view becomes visible. The listener hears only a real change to
     * visible, while the timer start and onShown run on every call.
     */
    @Override
    public void show() {
        this.onPrepareShow();

        if (getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(this, true);
            }
        }

        if (mUserHandler != null) {
            this.mUserHandler.start();
        }

        this.onShown();
    }

    /**
     * Hides like hide but without notifying the visibility listener.
     */
    public void hideInterruptily() {
        this.internalHide(true);
    }

    @Override
    public void hide() {
        this.internalHide(false);
    }

    @Override
    public void onTimeout() {
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener) {
        this.mOnVisibilityChangeListener = onVisibilityChangeListener;
    }

    public void setUserInteractionListener(UserInteractionListener userInteractionListener) {
        this.mUserInteractionListener = userInteractionListener;
    }

    /**
     * A true result from validateEditor ends handling with no background work; otherwise any
     * running task is cancelled and the text is checked off the main thread.
     */
    @Override
    public void onText(final WorkbenchEditText editor, String newText) {
        if (validateEditor(editor, newText)) {
            return;
        }

        this.cancelAsyncTask();
        this.mTask = new AsyncTask<String, Void, Result>() {
            @Override
            protected Result doInBackground(String... texts) {
                // Empty text skips validateEditorAsync; onPostExecute then reports failure with no
                // message.
                if (texts == null || texts.length == 0 || TextUtils.isEmpty(texts[0])) {
                    return null;
                }

                Result r = new Result();
                r.error = validateEditorAsync(editor, texts[0]);
                // Valid exactly when validateEditorAsync returns null or an empty string.
                r.ret = TextUtils.isEmpty(r.error);

                return r;
            }

            @Override
            protected void onPostExecute(Result result) {
                if (result == null) {
                    onEditorError(editor, false, null);
                } else {
                    onEditorError(editor, result.ret, result.error);
                }
            }

        }.execute(newText);
    }

    /**
     * Subclass hooks; the layout id is read during construction and the timeout at each attach.
     */
    public abstract int getLayoutResId();
    public abstract int getInactivityTimeout();
    public abstract void onLayoutInflated();
    public abstract void onPrepareShow();
    public abstract void onPrepareHide();
    public abstract void onShown();
    public abstract void onHidden();

    /**
     * The synchronous check decides whether the async one is skipped; validateEditorAsync runs on
     * a background thread and onEditorError on the main thread.
     */
    public abstract boolean validateEditor(WorkbenchEditText editor, String newText);
    public abstract String validateEditorAsync(WorkbenchEditText editor, String newText);
    public abstract void onEditorError(WorkbenchEditText editor, boolean ret, String error);

    /**
     * Carries the async outcome to the main thread; ret is true when error is empty.
     */
    private class Result {
        boolean ret;
        String error;
    }
}
