package com.quanetia.android.module.workbench.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * This class is used to hide the view after the view is inactive
 * for the timeout specified.
 *
 */
public class InactivityTimeoutHandler {
	private static final int EVENT_HIDE = 40001;
	/**
	 * A soft reference lets the view be reclaimed. A hide message that fires afterwards is then
	 * ignored.
	 */
	private SoftReference<WorkbenchViewListener> mViewRef;
	private int mDelay;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mViewRef == null || mViewRef.get() == null) {
				return;
			}

			// onTimeout runs before hide, so the view can react while still shown.
			mViewRef.get().onTimeout();
			mViewRef.get().hide();
		}
	};

	/**
	 * Indicates the view never times out.
	 */
	public static final int NEVER_TIMEOUT = -1;
	
	/**
	 * Indicates short timeout value.
	 */
	public static final int SHORT_TIMEOUT = 10000;
	/**
	 * Indicates default timeout value.
	 */
	public static final int DEFAULT_TIMEOUT = 10000;
	/**
	 * Indicates long timeout value.
	 */
	public static final int LONG_TIMEOUT = 60000;

	private InactivityTimeoutHandler() {
	}

	/**
	 * Creates a new instance of {@link InactivityTimeoutHandler}
	 * @return a new timer instance
	 */
	public static InactivityTimeoutHandler newInstance() {
		return new InactivityTimeoutHandler();
	}

	/**
	 * Binds the timeout handler to the view
	 * @param view The view to bound
	 * @param timeout The timeout value in milliseconds, when the timeout is exceeded, the view will be hidden
	 */
	public void bind(WorkbenchViewListener view, int timeout) {
		mViewRef = new SoftReference<>(view);
		mDelay = timeout;
	}

	/**
	 * Starts the handler to hide the view after the timeout elapses
	 */
	public void start() {
		reset();
	}

	/**
	 * Resets the timer
	 */
	public void reset() {
		// NEVER_TIMEOUT (-1) or 0 disables the timer. A hide message already queued is left in
		// place.
		if (mDelay <= 0) {
			return;
		}

		if (mHandler != null) {
			// Removing before sending makes each reset restart the full delay instead of queuing a
			// second hide.
			mHandler.removeMessages(EVENT_HIDE);
			mHandler.sendEmptyMessageDelayed(EVENT_HIDE, mDelay);
		}
	}

	/**
	 * Cancels the timer
	 */
	public void cancel() {
		if (mHandler != null && mHandler.hasMessages(EVENT_HIDE)) {
			mHandler.removeMessages(EVENT_HIDE);
		}
	}

	/**
	 * Unbinds the timeout handler from the view
	 */
	public void unbind() {
		// Only cancels the timer. The view reference is kept until the next bind.
		cancel();
	}
}
