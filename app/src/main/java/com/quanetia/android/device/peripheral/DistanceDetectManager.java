/*
 * Polls AccessControl's AD value on one scheduled thread, first after 300 ms and then every 330
 * ms, and gathers three samples per round. When a round is full, it tells the listener whether
 * every sample reached the threshold, then clears the samples. While disabled, polling still runs
 * but discards any partial round. open must precede use; close stops the schedule and drops the
 * buffer and listener.
 */
package com.quanetia.android.device.peripheral;

import com.quanetia.android.util.ThreadFactory;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DistanceDetectManager {
	private static final String TAG = "DistanceDetectManager";
	private static final boolean DEBUG = false;

	private static final int DETECT_THRESHOLD = 384;
	
	private static volatile DistanceDetectManager sDefault = null;
	private ScheduledExecutorService mDistanceDetectExecutor;
	private ScheduledFuture<?> mDistanceDetectTask;
	/**
	 * Holds one round of samples; its length set in open (3) is the round size, and null means
	 * closed.
	 */
	private int[] mADValue;
	private int mADIndex = 0;
	private boolean mEnabled = false;
	private OnDistanceDetectListener mListener;
	
	/**
	 * 每轮检测结束时接收检测结果
	 */
	protected interface OnDistanceDetectListener {
		/**
		 * 每轮检测结束时将被回调
		 * @param inRange true if all sampled values reach the threshold
		 */
		void onDetectEvent(boolean inRange);
	}
	
	public static DistanceDetectManager getDefault() {
		if ( sDefault == null ) {
			synchronized ( DistanceDetectManager.class ) {
				if  ( sDefault == null ) {
					sDefault = new DistanceDetectManager();
				}
			}
		}
		
		return sDefault;
	}
	
	private Runnable mDistanceDetectRunnable = new Runnable() {
		@Override
		public void run() {
			// close nulls this buffer, so a run already in progress after close returns here.
			if (mADValue == null) {
				return;
			}
			
			if ( !isEnabled() ) {
				if ( mADIndex != 0 ) {
					Arrays.fill(mADValue, 0);
					mADIndex = 0;
				}
				return;
			}
			
			int rawADValue = AccessControl.getInstance().getADValue();
			// Swaps the two low bytes of the raw value: raw 384 (0x0180) gives 1 + 128·256 =
			// 32769, and raw 32769 gives 128 + 256 = 384. A negative raw such as -1 gives 0 +
			// (-256) and is clamped to 0.
			int highByte = rawADValue / 256;
			int lowByte = (rawADValue % 256) * 256;
			int adValue = highByte + lowByte;
			
			if ( adValue < 0 ) {
				adValue = 0;
			}
			
			// Collect data into an array
			if (mADIndex < mADValue.length) {
				mADValue[mADIndex++] = adValue;
			}
			
			if (mADIndex >= mADValue.length) {
				boolean detected = true;
				// Detected only if all collected values reach the threshold
				for (int i = 0; i < mADValue.length; ++i) {
					// One sample below 384 makes the whole round false; a round with none below
					// reports true.
					if (mADValue[i] < DETECT_THRESHOLD) {
						detected = false;
						break;
					}
				}
				if (mListener != null) {
					mListener.onDetectEvent(detected);
				}
				
				Arrays.fill(mADValue, 0);
				mADIndex = 0;
			}
		}
	};
	
	private void cancelDistanceDetectTask() {
		if ( mDistanceDetectTask != null && !mDistanceDetectTask.isDone() ) {
			mDistanceDetectTask.cancel(true);
		}
		mDistanceDetectTask = null;
	}
	
	public void open(OnDistanceDetectListener listener) {
		mDistanceDetectExecutor = Executors.newScheduledThreadPool( 1, ThreadFactory.myThreadFactory("DistanceDetect") );
		mADValue = new int[3];
		mListener = listener;
		// Each open builds a new executor, so call close before opening again. The first round
		// ends about 960 ms after open (300 + 2·330).
		mDistanceDetectTask = mDistanceDetectExecutor.scheduleAtFixedRate(mDistanceDetectRunnable, 300L, 330L, TimeUnit.MILLISECONDS);
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}
	
	public void close() {
		if ( mDistanceDetectExecutor != null && !mDistanceDetectExecutor.isShutdown() ) {
			mDistanceDetectExecutor.shutdown();
		}
		mDistanceDetectExecutor = null;
		cancelDistanceDetectTask();
		mADValue = null;
		mListener = null;
	}

}
