/*
 * Drives a door lock and door sensor alarm through the AccessControl singleton. While enabled, a
 * single-thread scheduled executor polls the exit button every 300 ms and calls openDoor whenever
 * it reads 0. openDoor releases the lock and posts a delayed close message to a handler thread.
 * closeDoor locks again and schedules sensor checks; these compare the sensor reading with the
 * configured mode and raise the alarm on every third consecutive mismatch. A one-permit semaphore
 * makes openDoor, closeDoor, enable and cancel run one at a time.
 */
package com.quanetia.android.device.peripheral;

import android.os.Handler;
import android.os.Message;

import com.quanetia.android.util.HandlerThreadHelper;
import com.quanetia.android.util.ThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DoorSensorManager {
	
	private static final String TAG = "DoorSensorManager";
	private static final boolean DEBUG = false;
	
	public interface AlarmCallback {
		public void onAlarm();
	}
	
	/**
	 * Fixed delay in ms between button polls, passed by enable(true).
	 */
	private static final int BUTTON_INTERVAL = 300;
	/**
	 * Re-check interval in ms used only while the sensor keeps reading the abnormal state.
	 */
	private static final int STATE_INTERVAL = 500;
	
	private static final int MESSAGE_CLOSE_DOOR = 0;
	private static final int MESSAGE_DOOR_SENSOR_STATE = 1;
	
	/**
	 * A semaphore is not reentrant, so code already holding the permit must not call openDoor,
	 * closeDoor, enable or cancel directly, or it blocks forever; closeDoor from a timeout arrives
	 * through the handler thread instead.
	 */
	private Semaphore mLock = new Semaphore(1);
	
	private Handler mLockHandler;
	private ScheduledFuture<?> mButtonTask;
	
	/**
	 * Runs on the button executor thread; each poll reading 0 calls openDoor, which pushes the
	 * pending close back, so a held button keeps the door unlocked.
	 */
	private Runnable mButtonRunnable = new Runnable() {
		@Override
		public void run() {
			int buttonState = AccessControl.getInstance().getButState();
			if(buttonState == 0) {
				openDoor();
			}
		}
	};
	
	private AlarmCallback mCallback;
	private ScheduledExecutorService mButtonExecutor;	
	
	/**
	 * Gates whether startButtonStateRunnable and startSensorStateRunnable schedule anything.
	 */
	private boolean mEnabled = false;
	
	/**
	 * 关锁延时（单位ms）
	 * 该值为开锁至关锁的过程时间
	 */
	private int mDoorSensorDelay;
	
	/**
	 * 开锁到报警的过程时间（单位ms）
	 */
	private int mDoorSensorAlarmDelay;
	
	/**
	 * 门控感应类型（0-常开，1-常闭）
	 */
	private int mDoorSensorMode = 0;
	
	/**
	 * Consecutive abnormal sensor reads; reset by a normal read, after each alarm, by closeDoor
	 * and when the mode is -1.
	 */
	private int mReadStateRetryTimes;
	
	/**
	 * Double-checked locking, which relies on sInstance being volatile.
	 */
	public static DoorSensorManager getInstance() {
		if(sInstance == null) {
			synchronized(DoorSensorManager.class) {
				if(sInstance == null) {
					sInstance = new DoorSensorManager();
				}
			}
		}
		
		return sInstance;
	}
	
	private volatile static DoorSensorManager sInstance;
	
	/**
	 * Both references are nulled so the next start builds a fresh executor; cancel(true)
	 * interrupts a poll that is still running.
	 */
	private void cancelButtonStateRunnable() {
		if(mButtonExecutor != null && !mButtonExecutor.isShutdown()) {
			mButtonExecutor.shutdown();
		}
		
		mButtonExecutor = null;
		
		if(mButtonTask != null && !mButtonTask.isDone()) {
			mButtonTask.cancel(true);
		}
		
		mButtonTask = null;
	}
	
	/**
	 * Cancelling first keeps at most one button poller; the initial delay of 0 makes the first
	 * poll run at once.
	 */
	private void startButtonStateRunnable(int delay) {
		cancelButtonStateRunnable();
		
		if(mEnabled && delay > 0) {
			mButtonExecutor = Executors.newScheduledThreadPool(1, ThreadFactory.myThreadFactory("DoorSensorButton"));
			mButtonTask = mButtonExecutor.scheduleWithFixedDelay(mButtonRunnable, 0, delay, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Turns the alarm off as well as dropping queued checks, but leaves mReadStateRetryTimes
	 * untouched.
	 */
	private void cancelSensorStateRunnable() {
		AccessControl.getInstance().setAlarmOff();
		
		if(mLockHandler != null) {
			mLockHandler.removeMessages(MESSAGE_DOOR_SENSOR_STATE);
		}
		
	}
	
	private void startSensorStateRunnable(int delay) {
		cancelSensorStateRunnable();
		
		// A mode of -1 turns sensor supervision off.
		if(mEnabled && delay > 0 && mDoorSensorMode != -1) {
			// The handler exists only after an openDoor call, so a closeDoor before any openDoor
			// schedules no check.
			if(mLockHandler != null) {
				mLockHandler.sendEmptyMessageDelayed(MESSAGE_DOOR_SENSOR_STATE, delay);
			}
		}
	}
	
	/**
	 * Both message types are handled one at a time on the helper's own handler thread.
	 */
	private void initLockHandlerIfNeeded() {
		if(mLockHandler == null) {
			mLockHandler = HandlerThreadHelper.createHandler(DoorSensorManager.class.getSimpleName(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch(msg.what) {
					case MESSAGE_CLOSE_DOOR:
						closeDoor();
						
						break;
					case MESSAGE_DOOR_SENSOR_STATE: {
						// Covers a mode switched to -1 after this check was queued.
						if(mDoorSensorMode == -1) {
							mReadStateRetryTimes = 0;
							return true;
						}
						
						int sensorState = AccessControl.getInstance().getDoorSensorState();
						// Mode 1 treats a reading of 0 as abnormal, and mode 0 treats 1 as
						// abnormal. Example: mode 1 reads 0, 0, 0 at 500 ms steps, the count goes
						// 1, 2, 3, the alarm fires and the count resets, so polling continues and
						// an alarm repeats on every third abnormal read.
						if(sensorState == 0 && mDoorSensorMode == 1) {
							// 常闭
							mReadStateRetryTimes++;
							if(mReadStateRetryTimes > 2) {
								// 门状态异常累计超过2次时报警
								AccessControl.getInstance().setAlarmOn();
								if(mCallback != null) {
									mCallback.onAlarm();
								}
								
								mReadStateRetryTimes = 0;
							}
							
							msg.getTarget().sendEmptyMessageDelayed(MESSAGE_DOOR_SENSOR_STATE, STATE_INTERVAL);
						} else if(sensorState == 1 && mDoorSensorMode == 0) {
							// 常开
							mReadStateRetryTimes++;
							if(mReadStateRetryTimes > 2) {
								AccessControl.getInstance().setAlarmOn();
								if(mCallback != null) {
									mCallback.onAlarm();
								}
								
								mReadStateRetryTimes = 0;
							}
							
							msg.getTarget().sendEmptyMessageDelayed(MESSAGE_DOOR_SENSOR_STATE, STATE_INTERVAL);
						} else {
							mReadStateRetryTimes = 0;
							
							AccessControl.getInstance().setAlarmOff();
						}
					}
						break;
					}
					
					return true;
				}
			});
		}
	}
	
	/**
	 * quitSafely lets messages already due run, then stops the looper; nulling the field makes the
	 * next openDoor create a new handler.
	 */
	private void releaseLockHandler() {
		if(mLockHandler != null) {
			try {
				mLockHandler.getLooper().quitSafely();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mLockHandler = null;
		}
	}
	
	public void setAlarmCallback(AlarmCallback callback) {
		mCallback = callback;
	}
	
	public boolean openDoor() {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			
			// A pending close message means the lock is already released, so only the close time
			// is moved.
			if(mLockHandler == null || !mLockHandler.hasMessages(MESSAGE_CLOSE_DOOR)) {
				// 没有在处于关锁过程中
				AccessControl.getInstance().setLock1Off();
			}
			
			// 重新安排延迟关锁消息
			initLockHandlerIfNeeded();
			
			if(mDoorSensorDelay > 0) {
				// Delays under 100 ms become 500, so 50 gives 500 and 3000 stays 3000. A delay of
				// 0 or less posts no close message, and the lock stays released until closeDoor is
				// called.
				int delay = (mDoorSensorDelay < 100) ? 500 : mDoorSensorDelay;
				mLockHandler.removeMessages(MESSAGE_CLOSE_DOOR);
				// Queued sensor checks are dropped so the open door does not count as abnormal.
				mLockHandler.removeMessages(MESSAGE_DOOR_SENSOR_STATE);
				mLockHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_DOOR, delay);
			}
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(acquired) {
				mLock.release();
			}
		}
		
		// Returns true even when interrupted before acquiring the permit.
		return true;
	}
	
	public boolean closeDoor() {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			
			if(mLockHandler != null) {
				mLockHandler.removeMessages(MESSAGE_CLOSE_DOOR);
			}
			
			AccessControl.getInstance().setLock1On();
			
			// Sensor checks begin after the alarm delay minus the close delay, with a floor of 500
			// ms. Example: 10000 and 3000 give 7000 ms after locking; 2000 and 3000 give -1000,
			// raised to 500.
			int delay = mDoorSensorAlarmDelay - mDoorSensorDelay;
			delay = (delay < 500 ? 500 : delay);
			
			mReadStateRetryTimes = 0;
			
			startSensorStateRunnable(delay);
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(acquired) {
				mLock.release();
			}
		}
		
		return true;
	}
	
	/**
	 * Runs without the semaphore; cancelling also switches the alarm off.
	 */
	public void setDoorSensorMode(int mode) {
		mDoorSensorMode = mode;
		
		cancelSensorStateRunnable();
	}
	
	public void setDoorSensorDelay(int delay) {
		mDoorSensorDelay = delay;
	}
	
	public void setDoorSensorAlarmDelay(int delay) {
		mDoorSensorAlarmDelay = delay;
	}
	
	/**
	 * Enabling starts only the button poller, since the handler is created lazily by openDoor;
	 * disabling tears down the sensor checks, the poller and the handler thread.
	 */
	public void enable(boolean enable) {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			
			mEnabled = enable;
			if(enable) {
				startButtonStateRunnable(BUTTON_INTERVAL);
			} else {
				cancelSensorStateRunnable();
				cancelButtonStateRunnable();
				releaseLockHandler();
			}
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(acquired) {
				mLock.release();
			}
		}
	}
	
	/**
	 * Unlike enable(false), this also drops the alarm callback.
	 */
	public void cancel() {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			
			mEnabled = false;
			mCallback = null;
			cancelSensorStateRunnable();
			cancelButtonStateRunnable();
			releaseLockHandler();
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(acquired) {
				mLock.release();
			}
		}
	}
}
