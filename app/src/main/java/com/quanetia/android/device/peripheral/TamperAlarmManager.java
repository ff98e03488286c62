/*
 * Polls the access-control alarm key on a single background thread and keeps the alarm output in
 * step with it: on while the key reads as tampered, off otherwise. start() builds the executor and
 * schedules the check, and stop() clears the callback, forces the alarm off and tears the executor
 * down. Both run while holding one permit, so they never overlap.
 */
package com.quanetia.android.device.peripheral;

import com.quanetia.android.util.ThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class TamperAlarmManager {

	public static interface TamperCallback {
		
		public void onTamper();
		
	}
	
	
    private static volatile TamperAlarmManager sInstance = null;
	
	private Semaphore mLock = new Semaphore(1);
	private ScheduledExecutorService mExecutor;
	private ScheduledFuture<?> mTask;
	
	private Runnable mTamperRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Checked on every run, so while the key stays tampered the alarm is set on again and
			// the callback fires once per interval, not once per event.
			if (AccessControl.getInstance().getAlarmKey() == PeripheralDevice.TAMPERED) {
				AccessControl.getInstance().setAlarmOn();
				if (mCallback != null) {
					mCallback.onTamper();
				}
			} else {
				AccessControl.getInstance().setAlarmOff();
			}
		}
		
	};
	
	public static TamperAlarmManager getInstance() {
		if (sInstance == null) {
			synchronized (TamperAlarmManager.class) {
				if (sInstance == null) {
					sInstance = new TamperAlarmManager();
				}
			}
		}
		
		return sInstance;
	}
	
	
	private TamperCallback mCallback = null;
	
	public void start(int interval, TamperCallback callback) {
		boolean acquired = false;
		try {
			// If interrupted while waiting, nothing is scheduled, and finally skips release
			// because acquired is still false.
			mLock.acquire();
			acquired = true;
	        
			mExecutor = Executors.newScheduledThreadPool(1, ThreadFactory.myThreadFactory("TamperAlarm"));
			// The first check comes after 500 ms; with a fixed delay, each later run starts
			// interval ms after the previous one finishes.
			mTask = mExecutor.scheduleWithFixedDelay(mTamperRunnable, 500, interval,
					TimeUnit.MILLISECONDS);
	        
	        mCallback = callback;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				mLock.release();
			}
		}
	}
	
	public void stop() {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			
			mCallback = null;
			AccessControl.getInstance().setAlarmOff();
			
			if (mExecutor != null && !mExecutor.isShutdown()) {
				mExecutor.shutdown();
			}
			mExecutor = null;
			
			if (mTask != null && !mTask.isDone()) {
				mTask.cancel(true);
			}
			mTask = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				mLock.release();
			}
		}
	}

}
