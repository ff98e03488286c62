/*
 * Keeps one process-wide timeout: set stores the delay, cancelable flag, listener and tag, then
 * posts a fresh runnable on the WorkbenchComponent background handler. Every set or reset first
 * removes and kills the previous runnable, so only the latest one can fire. When it fires, the
 * runnable calls the listener and then clears all state through cancel, unless the listener has
 * already replaced or cancelled it. cancel does nothing while the timeout is marked not
 * cancelable.
 */
package com.quanetia.android.module.workbench.util;

import com.quanetia.android.module.workbench.WorkbenchComponent;

public final class TimeoutManager {
	private long mTimeoutMillis;
	private OnTimeoutListener mOnTimeoutListener;
	private String mTag;
	
	/**
	 * The armed runnable, or null when none is armed; each set replaces it, and
	 * disableTimeoutRunnable kills it and sets it to null.
	 */
	private TimeoutRunnable mTimeoutRunnable = null;
	private boolean mCancelable = true;
	
	private TimeoutManager() {
		
	}
	
	public static interface OnTimeoutListener {
		public void onTimeout();
	}
	
	/**
	 * Double-checked locking; volatile makes the instance built inside the lock visible to threads
	 * that skip the lock.
	 */
	private static volatile TimeoutManager sInstance;
	public static TimeoutManager getInstance() {
		if (sInstance == null) {
			synchronized (TimeoutManager.class) {
				if (sInstance == null) {
					sInstance = new TimeoutManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * For a delay of zero or less, a runnable is still created but never posted, so no timeout
	 * fires until the next set.
	 */
	private void enableTimeoutRunnable(long timeoutMillis) {
		disableTimeoutRunnable();
		
		mTimeoutRunnable = new TimeoutRunnable();
		if (timeoutMillis > 0) {
			WorkbenchComponent.getComponent().getBackgroundHandler().postDelayed(mTimeoutRunnable, timeoutMillis);
		}
	}
	
	/**
	 * removeCallbacks drops a post that has not started yet, and killRunnable stops one that is
	 * already running before it clears state.
	 */
	private void disableTimeoutRunnable() {
		if (mTimeoutRunnable == null) {
			return;
		}
		
		WorkbenchComponent.getComponent().getBackgroundHandler().removeCallbacks(mTimeoutRunnable);
		if (mTimeoutRunnable != null) {
			mTimeoutRunnable.killRunnable();
			mTimeoutRunnable = null;
		}
	}

	public void set(long timeoutMillis, boolean isCancelable, OnTimeoutListener listener, String tag) {
		this.mTimeoutMillis = timeoutMillis;
		this.mCancelable = isCancelable;
		this.mOnTimeoutListener = listener;
		this.mTag = tag;
		
		enableTimeoutRunnable(timeoutMillis);
	}
	
	public void set(long timeoutMillis, OnTimeoutListener listener, String tag) {
		this.mTimeoutMillis = timeoutMillis;
		this.mCancelable = true;
		this.mOnTimeoutListener = listener;
		this.mTag = tag;
		
		enableTimeoutRunnable(timeoutMillis);
	}
	
	/**
	 * Re-arms with the stored delay, so the countdown restarts from now; after cancel the stored
	 * delay is 0 and this does nothing.
	 */
	public void reset() {
		if (mTimeoutMillis <= 0)
			return;
		
		set(mTimeoutMillis, mCancelable, mOnTimeoutListener, mTag);
	}
	
	/**
	 * The argument becomes the new stored delay, e.g. reset(5000) re-arms for 5000 ms with the
	 * current listener and tag.
	 */
	public void reset(int resId) {
		if (resId <= 0)
			return;
		
		set(resId, mCancelable, mOnTimeoutListener, mTag);
	}
	
	public String getTag() {
		return mTag;
	}
	
	public void setCancelable(boolean isCancelable) {
		this.mCancelable = isCancelable;
	}
	
	public boolean isCancelable() {
		return mCancelable;
	}
	
	/**
	 * A non-cancelable timeout stays armed and will still fire.
	 */
	public void cancel() {
		if (!mCancelable)
			return;
		
		disableTimeoutRunnable();
		
		mTimeoutMillis = 0;
		mCancelable = true;
		mOnTimeoutListener = null;
		mTag = null;
	}
	
	private class TimeoutRunnable implements Runnable {
		private boolean killed = false;

		public TimeoutRunnable() {
		}

		public void killRunnable() {
			this.killed = true;
		}

		public boolean isKilled() {
			return this.killed;
		}

		public void run() {
			if (this.killed)
				return;

			if (mOnTimeoutListener != null)
				mOnTimeoutListener.onTimeout();
			
			// A timeout armed or cancelled from the listener has already replaced this runnable.
			if (this.killed)
				return;
			
			// Forcing the flag lets the following cancel clear state even for a non-cancelable
			// timeout.
			mCancelable = true;
			cancel();
			this.killed = true;
		}
	}
}
