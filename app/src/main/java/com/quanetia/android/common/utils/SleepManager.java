/*
 * Controls screen and CPU wake locks and a periodic keep-alive loop through one lazily created
 * singleton. turnScreenOn swaps any partial wake lock for a bright one that wakes the screen, and
 * it stops the loop. turnScreenOff swaps the bright lock for a partial one that keeps the CPU
 * running. releaseWakeLock drops both locks and stops the loop. While started, the loop probes
 * localhost every 10 seconds on a background thread.
 */
package com.quanetia.android.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SleepManager {
	
	private static final String TAG = SleepManager.class.getSimpleName();
	
	/** 定时活心时间间隔 */
	public static final int WAKEFUL_INTERVAL = 10 * 1000;
	
	/**
	 * One worker thread with an unbounded queue, so localhost probes run one at a time and never
	 * overlap.
	 */
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	private Handler mHandler;
	private Runnable mWakefulRunnable;
	
	private PowerManager.WakeLock mScreenOnWakeLock;
	private PowerManager.WakeLock mScreenOffWakeLock;
	
	/**
	 * 24 hours in milliseconds (86,400,000). Each wake lock is released automatically after this
	 * time if nothing releases it earlier.
	 */
	private static final long TIMEOUT = 24 * 60 * 60 * 1000L;
	private static volatile SleepManager sInstance;
	
	private SleepManager() {
		// new Handler() binds to the looper of the thread that first calls getInstance, which must
		// have one. The loop's callbacks run on that thread.
		mHandler = new Handler();
		mWakefulRunnable = new Runnable() {
			
			@Override
			public void run() {
				EXECUTOR.execute(new Runnable() {

					@Override
					public void run() {
						InetAddress ip;
				        try {
				            ip = InetAddress.getByName("127.0.0.1");
				            boolean result = ip.isReachable(5000);
				            Log.i(TAG, "Localhost is reachable:" + result);
				        } catch (UnknownHostException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
					}
					
				});
				
				// Re-posting after each run is what makes the loop periodic; cancelWakefulAlarm
				// breaks it by removing the pending post.
				startWakefulAlarm();
			}
			
		};
	}

	public static SleepManager getInstance() {
		if (sInstance == null) {
			synchronized(SleepManager.class) {
				if (sInstance == null) {
					sInstance = new SleepManager();
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * Each call adds another post of the same runnable, so calling it twice runs two interleaved
	 * chains. removeCallbacks in cancelWakefulAlarm removes all of them.
	 */
	public void startWakefulAlarm() {
		if (mHandler != null) {
			mHandler.postDelayed(mWakefulRunnable, WAKEFUL_INTERVAL);
		}
	}
	
	public void cancelWakefulAlarm() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mWakefulRunnable);
		}
	}
	
	public void turnScreenOn(Context context) {
		releaseScreenOffWakeLock();
		
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The screen-off lock is already released before this check. An already lit screen returns
		// here before cancelWakefulAlarm, so the loop keeps running.
		if (pm.isScreenOn()) {
			return;
		}
		
		mScreenOnWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "BioIDScreenOnWakeLock-" + System.currentTimeMillis());
		mScreenOnWakeLock.acquire(TIMEOUT);
		
		cancelWakefulAlarm();
	}
	
	public void turnScreenOff(Context context) {
		releaseScreenOnWakeLock();
		
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		mScreenOffWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BioIDScreenOffWakeLock-" + System.currentTimeMillis());
		mScreenOffWakeLock.acquire(TIMEOUT);
	}
	
	private void releaseScreenOnWakeLock() {
		if (mScreenOnWakeLock != null && mScreenOnWakeLock.isHeld()) {
			mScreenOnWakeLock.release();
			mScreenOnWakeLock = null;
		}
	}
	
	private void releaseScreenOffWakeLock() {
		if (mScreenOffWakeLock != null && mScreenOffWakeLock.isHeld()) {
			mScreenOffWakeLock.release();
			mScreenOffWakeLock = null;
		}
	}
	
	public void releaseWakeLock(Context context) {
		releaseScreenOnWakeLock();
		releaseScreenOffWakeLock();
		
		cancelWakefulAlarm();
	}

}
