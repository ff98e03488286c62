/*
 * Runs a device as a repeating task on a one-thread scheduled executor. start schedules run at a
 * fixed rate of getWaitInterval milliseconds; run returns at once when stopped or paused, sleeps
 * longer in power-saving mode, then calls doRun and feeds its result to a failure counter. After
 * 100 failures with no success between them the device is rebooted, which stops, closes, reopens
 * and restarts it. init must come before start, since run uses the counter that init creates, and
 * the five listener sets exist only between init and free.
 */
package com.quanetia.android.device;

import android.util.Log;

import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractRunnableDevice extends AbstractDevice implements RunnableDeviceInterface {
	private static final int THREAD_POOL_SIZE = 1;
	private static final long NO_DELAY = 0L;
	public static final float WAITING_INTERVAL_MULTIPLE_FACTOR = 1.5F;
	protected static final int REBOOT_DEVICE_AFTER_FAIL_TIMES = 100;
	/**
	 * doRun returns one of these: RESULT_SUCCESS resets the failure count, RESULT_FAILURE adds one
	 * and RESULT_IGNORE leaves it unchanged.
	 */
	protected static final int RESULT_SUCCESS = 1;
	protected static final int RESULT_FAILURE = -1;
	protected static final int RESULT_IGNORE = 0;
	
	protected boolean mRunningInBackground;
	private ScheduledExecutorService mExecutor;
	private ScheduledFuture<?> mTask;
	private final Object mTaskLock = new Object();
	protected Set<DeviceEventListener> mListeners;
	protected Set<DeviceEventListener> mListeners2;
	protected Set<DeviceEventListener> mListeners3;
	protected Set<DeviceEventListener> mListeners4;
	protected Set<DeviceEventListener> mCrashedListeners;
	private boolean mPaused = false;
	private AtomicInteger mFailTimesCounter;
	
	/**
	 * With false, start only turns power saving off and never creates an executor or task.
	 */
	public AbstractRunnableDevice(boolean runningInBackground) {
		mRunningInBackground = runningInBackground;
	}
	
	public AbstractRunnableDevice() {
		this(true);
	}
	
	private void checkFailTimes(int result) {
		switch (result) {
		case RESULT_SUCCESS:
			mFailTimesCounter.set(0);
			break;
		case RESULT_FAILURE:
			mFailTimesCounter.incrementAndGet();
			// Tests for exact equality right after each increment and then resets, so the 100th
			// failure since the last success reboots and counting starts again from 0.
			if (mFailTimesCounter.get() == REBOOT_DEVICE_AFTER_FAIL_TIMES) {
				mFailTimesCounter.set(0);
				try {
					reboot();
				} catch (DeviceException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	public boolean isTerminated() {
		// True before the first start and after the task is cancelled or ends by throwing, since a
		// fixed-rate future completes only then.
		return mTask == null || mTask.isDone();
	}
	
	@Override
	public void init(int index, Map<String, String> params) {
		super.init(index, params);
		mFailTimesCounter = new AtomicInteger();
		mListeners = new HashSet<DeviceEventListener>();
		mListeners2 = new HashSet<DeviceEventListener>();
		mListeners3 = new HashSet<DeviceEventListener>();
		mListeners4 = new HashSet<DeviceEventListener>();
		mCrashedListeners = new HashSet<DeviceEventListener>();
		// Clears any pause left from before, so a device started after init runs right away.
		mPaused = false;
	}
	
	@Override
	public final void start() {
		enablePowerSaving(false);
		if (mRunningInBackground) {
			mPaused = false;
			// Reuses the executor unless it has never been made or has been shut down.
			if (mExecutor == null || mExecutor.isShutdown()) {
				mExecutor = Executors.newScheduledThreadPool(THREAD_POOL_SIZE, ThreadFactory.myThreadFactory("Device"));
			}
			synchronized (mTaskLock) {
				// The period is read from getWaitInterval at this moment, so a later change takes
				// effect only on the next start; mTask is set under mTaskLock, the lock run holds
				// while it checks isTerminated.
				mTask = mExecutor.scheduleAtFixedRate(this, NO_DELAY, getWaitInterval(), TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public void resume() {
		synchronized (mSuspendLock) {
			mPaused = false;
		}
	}
	
	@Override
	public void suspend() {
		synchronized (mSuspendLock) {
			mPaused = true;
		}
	}
	
	@Override
	public final void stop() {
		// Clears the pause, cancels the task with interruption and shuts the executor down,
		// waiting at most 500 ms; because the executor is then shut down, the next start builds a
		// new one.
		mPaused = false;
		if (isTerminated()) return;
		mTask.cancel(true);
		if (mExecutor != null && !mExecutor.isShutdown()) {
			mExecutor.shutdown();
			try {
				mExecutor.awaitTermination(500L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final boolean isPaused() {
		return mPaused;
	}
	
	@Override
	public boolean reboot() throws DeviceException {
		Log.i(getClass().getSimpleName(), "reboot device");
		stop();
		close();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean result = open();
		start();
		return result;
	}

	@Override
	public void free() {
		super.free();
		if (mListeners != null) {
			synchronized (mListeners) {
				mListeners.clear();
			}
			mListeners = null;
		}
		if (mListeners2 != null) {
			synchronized (mListeners2) {
				mListeners2.clear();
			}
			mListeners2 = null;
		}
		if (mListeners3 != null) {
			synchronized (mListeners3) {
				mListeners3.clear();
			}
			mListeners3 = null;
		}
		if (mListeners4 != null) {
			synchronized (mListeners4) {
				mListeners4.clear();
			}
			mListeners4 = null;
		}
		if (mCrashedListeners != null) {
			synchronized (mCrashedListeners) {
				mCrashedListeners.clear();
			}
			mCrashedListeners = null;
		}
		mFailTimesCounter = null;
	}
	
	@Override
	public final void run() {
		synchronized (mTaskLock) {
			if (isTerminated() || isPaused()) return;
		}
		if (isPowerSaving()) {
			// In power-saving mode an extra sleep of 1.5 times the wait interval comes before
			// doRun, e.g. 1500 ms for a 1000 ms interval; a fixed-rate executor never overlaps
			// runs, so the next one simply starts late.
			ThreadHelper.sleep((int) (getWaitInterval() * WAITING_INTERVAL_MULTIPLE_FACTOR));
		}
		checkFailTimes(doRun());
	}
	
	public final void addEventListener(DeviceEventListener listener) {
		// The set is null before init and after free, so adding or removing a listener is silently
		// ignored then; the same holds for each listener set below.
		if (mListeners == null) return;
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}	
	
	public final void removeEventListener(DeviceEventListener listener) {
		if (mListeners == null) return;
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public final boolean isRunningInBackground() {
		return mRunningInBackground;
	}
	
	public final void addEventListener2(DeviceEventListener l) {
		if (mListeners2 == null) return;
		synchronized (mListeners2) {
			mListeners2.add(l);
		}
	}
	
	public final void removeEventListener2(DeviceEventListener l) {
		if (mListeners2 == null) return;
		synchronized (mListeners2) {
			mListeners2.remove(l);
		}
	}
	
	public final void addEventListener3(DeviceEventListener l) {
		if (mListeners3 == null) return;
		synchronized (mListeners3) {
			mListeners3.add(l);
		}
	}
	
	public final void removeEventListener3(DeviceEventListener l) {
		if (mListeners3 == null) return;
		synchronized (mListeners3) {
			mListeners3.remove(l);
		}
	}
	
	public final void addEventListener4(DeviceEventListener l) {
		if (mListeners4 == null) return;
		synchronized (mListeners4) {
			mListeners4.add(l);
		}
	}
	
	public final void removeEventListener4(DeviceEventListener l) {
		if (mListeners4 == null) return;
		synchronized (mListeners4) {
			mListeners4.remove(l);
		}
	}

	public final void addCrashedListener(DeviceEventListener l) {
		if (mCrashedListeners == null) return;
		synchronized (mCrashedListeners) {
			mCrashedListeners.add(l);
		}
	}

	public final void removeCrashedListener(DeviceEventListener l) {
		if (mCrashedListeners == null) return;
		synchronized (mCrashedListeners) {
			mCrashedListeners.remove(l);
		}
	}

	public final void throwCrashedException() {
		// Each crash listener is called with null as the event, so it gets no data; the set stays
		// locked for the whole loop.
		if (mCrashedListeners != null && !mCrashedListeners.isEmpty()) {
			synchronized (mCrashedListeners) {
				for (DeviceEventListener l: mCrashedListeners) {
					l.onEventDispatched(null);
				}
			}
		}
	}
}
