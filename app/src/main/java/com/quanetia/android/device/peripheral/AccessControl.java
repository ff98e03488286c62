/*
 * Wraps one USB peripheral in a process-wide singleton and puts every call to it behind a
 * single-permit semaphore, so device calls never overlap. initAccessControl must run first: it
 * builds the Device and registers a receiver whose permission, attach and detach broadcasts drive
 * openDevice and closeDevice for the matching vendor and product ids. Each device method checks
 * mOpened and mDevice while holding the permit. When the device is closed or raises SdkException,
 * it returns a fallback value instead of throwing. readCard is the exception: one error code
 * becomes CrashedException. releaseAccessControl unregisters the receiver and drops the Device.
 */
package com.quanetia.android.device.peripheral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.quanetia.android.constant.SdkException;
import com.quanetia.android.device.Device;
import com.quanetia.android.device.exception.CrashedException;
import com.quanetia.android.util.HexDump;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.SoftReference;
import java.util.concurrent.Semaphore;

public class AccessControl {
	private static final String TAG = "AccessControl";
	private static final int VID = 1155;
	private static final int PID = 22304;
	
	private static volatile AccessControl accessControl = null;
	private SoftReference<Context> mContextRef;
	private Device mDevice;
	/**
	 * One permit, not reentrant: a thread holding it must not call another method of this class
	 * that also acquires it.
	 */
	private Semaphore mLock = new Semaphore(1) {
		/** Whether the current thread holds the permit, so an interrupted acquire releases nothing. */
		private final ThreadLocal<Boolean> mHeld = new ThreadLocal<Boolean>();

		@Override
		public void acquire() throws InterruptedException {
			super.acquire();
			mHeld.set(Boolean.TRUE);
		}

		@Override
		public void release() {
			if (Boolean.TRUE.equals(mHeld.get())) {
				mHeld.remove();
				super.release();
			}
		}
	};
	/**
	 * Records the last alarm state written, so setAlarmOn and setAlarmOff send only real changes;
	 * openDevice resets it to false.
	 */
	private volatile boolean mAlarmOn = false;
	/**
	 * Set only by a successful openDevice and cleared before every close; all device methods treat
	 * false as closed.
	 */
	private volatile boolean mOpened = false;
	/** Monitor USB attach/detach*/
	private final BroadcastReceiver usbBroadcastReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
        	Log.i(TAG, "onReceive:" + intent.getAction());
			// Opens only when the broadcast carries a granted permission; a denial or missing
			// extra leaves the device closed.
			if ("com.zk.android.usb.USB_PERMISSION".equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                	openDevice();
                }
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED
					.equalsIgnoreCase(intent.getAction())) {
				UsbDevice usbDevice = intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Only the peripheral with VID and PID counts. On attach, any previous handle is
				// closed before reopening, so a replugged device gets a fresh open.
				if (usbDevice != null && usbDevice.getVendorId() == VID
						&& usbDevice.getProductId() == PID) {
					closeDevice();
					openDevice();
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED
					.equalsIgnoreCase(intent.getAction())) {
				UsbDevice usbDevice = intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (usbDevice != null && usbDevice.getVendorId() == VID
						&& usbDevice.getProductId() == PID) {
					closeDevice();
				}
			}
		}
    };
	
    public static AccessControl getInstance() {
    	if ( accessControl == null ) {
    		synchronized ( AccessControl.class ) {
    			if ( accessControl == null ) {
    				accessControl = new AccessControl();
    			}
    		}
    	}
    	return accessControl;
    }
    
    private AccessControl() {}
    
    /**
     * Only code -1502 becomes CrashedException; a null exception or any other code returns
     * normally, and the caller falls through to its fallback value.
     */
    private void checkDeviceCrashed(SdkException e) throws CrashedException {
    	if (e == null) {
    		return;
    	}
    	int code = e.getCode();
    	switch (code) {
		case -1502:
			throw new CrashedException();
		}
    }
    
    public void initAccessControl( Context context ) {
    	// Kept so the receiver can be unregistered from the previous context once the new one is
    	// stored.
    	SoftReference<Context> oldContextRef = mContextRef;
    	mContextRef = new SoftReference<Context>( context );
    	
    	try {
			mLock.acquire();
			// A device from an earlier init is closed and its receiver unregistered first.
			if ( mDevice != null ) {
				if ( mOpened ) {
					mDevice.closeDevice();
				}
				if ( oldContextRef != null && oldContextRef.get() != null ) {
					oldContextRef.get().unregisterReceiver( usbBroadcastReceiver );
				}
			}
			mOpened = false;
			// A new Device is built on every init with mOpened false, so the device stays closed
			// until an open call or broadcast succeeds.
			mDevice = new Device(mContextRef.get());
			
			IntentFilter filter = new IntentFilter("com.zk.android.usb.USB_PERMISSION");
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mContextRef.get().registerReceiver( usbBroadcastReceiver, filter );
			
			mDevice.debugeInformation( false );
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    	
    	// Runs after the permit is released because it takes the permit itself. It only reaches
    	// the device if mOpened is already true by then; otherwise it returns false.
    	setWiegandOutProperty(26, 100, 1000);
		SdkException.debuge = false;
    }
    
    public void openDevice() {
    	try {
			mLock.acquire();
			if ( !mOpened ) {
				// Up to three attempts with a 500 ms pause only between them. Three failures run
				// count 3→2 (sleep), 2→1 (sleep), 1→0 (no sleep), about 1000 ms in all.
				int count = 3;
				boolean failed = false;
				do {
					try {
						if ( mDevice.openDevice() ) {
							Log.i(TAG, "openDevice: Open device Success");
							mOpened = true;
							// A fresh open starts with the alarm assumed off, so the next
							// setAlarmOn actually writes to the device.
							mAlarmOn = false;
							failed = false;
						} else {
							Log.e(TAG, "openDevice: Open device Failed");
							failed = true;
						}
					} catch (SdkException e) {
						Log.e(TAG, "openDevice: Open device Failed");
						failed = true;
						e.printStackTrace();
					}
					if ( !failed ) {
						break;
					}
					if ( --count > 0 ) {
						ThreadHelper.sleep( 500L );
					}
				} while ( count > 0 );
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    }
    
    public void closeDevice() {
    	try {
			mLock.acquire();
			if ( mOpened ) {
				// The flag is cleared before the device call, so other methods see the device as
				// closed from this point.
				mOpened = false;
				mDevice.closeDevice();
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    }
    
    public boolean isOpened() {
    	return mOpened;
    }
    
    public void releaseAccessControl() {
		try {
			mLock.acquire();
			// mContextRef is kept after release; a later initAccessControl treats it as the old
			// context.
			if ( mContextRef != null && mContextRef.get() != null ) {
				mContextRef.get().unregisterReceiver( usbBroadcastReceiver );
			}
			if ( mOpened && mDevice != null ) {
				mOpened = false;
				mDevice.closeDevice();
			}
			// With mDevice null, every device method below takes its closed-device fallback until
			// initAccessControl runs again.
			mDevice = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    }

    /**
     * Like each LED, infrared and lock setter below, writes 1 or 0 and returns nothing. A closed
     * device or an SdkException leaves the output unchanged with no signal to the caller.
     */
    public void setLEDOn() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLED(1);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    }

    public void setLEDOff() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLED(0);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
    }

	public void setInfraredOn() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setInfraredLED(1);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}

	public void setInfraredOff() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setInfraredLED(0);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}
	
	public void setLock1On() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLock1(1);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}
	
	public void setLock1Off() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLock1(0);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}
	
	public void setLock2On() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLock2(1);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}
	
	public void setLock2Off() {
		
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setLock2(0);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}

	public void setAlarmOn() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					// The flag is set only after setAlarm succeeds, so a failed write lets the
					// next call try again.
					if ( !mAlarmOn ) {
						mDevice.setAlarm(1);
						mAlarmOn = true;
					}
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}

	public void setAlarmOff() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					if ( mAlarmOn ) {
						mDevice.setAlarm(0);
						mAlarmOn = false;
					}
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
	}

	public int[] getRtc() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					int[] time = mDevice.getRTC();
					if ( time != null ) {
						// Reorders the device array into year, month, day, hour, minute, second.
						// Index 3 is skipped and 2000 is added to index 6; a raw index 6 of 9
						// becomes 2009. Returns null when closed, on SdkException, or when getRTC
						// gives null.
						int[] value = new int[6];
						value[0] = time[6] + 2000;
						value[1] = time[5];
						value[2] = time[4];
						value[3] = time[2];
						value[4] = time[1];
						value[5] = time[0];
						
						return value;
					}
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return null;
	}
	
	// year, month, day, hour, minute, second
	public boolean setRtc(int year, int month, int day, int hour, int minute, int second) {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					// Values are passed through unchanged, with no 2000 offset applied the way
					// getRtc applies one.
					return mDevice.setRTC(year, month, day, hour, minute, second);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return false;
	}
	
	/**
	 * Returns true when no SdkException occurred; false also means the device was closed.
	 */
	public boolean setWiegandOutProperty(int bits, int width, int interval) {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					mDevice.setWiegandOutProperty(bits, width, interval);
					return true;
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return false;
	}
	
	public boolean sendWiegandData(byte[] data) {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				// The null check sits inside the opened branch, but both paths end in false.
				if ( data == null ) {
					return false;
				}
				try {
					mDevice.sentWiegandData(data);
					return true;
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return false;
	}
	
	public boolean receiveWiegandData(byte[] data) {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				if ( data == null ) {
					return false;
				}
				try {
					// The count returned by readWiegandInData is ignored here; true only means no
					// exception was raised.
					mDevice.readWiegandInData(data);
					return true;
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return false;
	}

	/**
	 * The Funtion is used to get alarm key status.
	 * @return  the alarm key status;
	 * 			-1: failed;
	 */
	public int getAlarmKey() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					return mDevice.getAlarmKey();
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return -1;
	}
	
	public int readCard(byte[] buffer, int offset, int length) throws CrashedException {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					// Only buffer goes to checkCard, and its result is returned as is. On
					// SdkException, checkDeviceCrashed either throws CrashedException (the finally
					// still releases the permit) or lets the method return -1.
					return mDevice.checkCard(buffer);
				} catch (SdkException e) {
					checkDeviceCrashed(e);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return -1;
	}
	
	public String wiegandIn() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				// Reads into a 64-byte buffer and hex-formats only the first ret bytes. A ret of 0
				// or less, a closed device or an SdkException gives null.
				final int max = 64;
				byte[] data = new byte[max];
				try {
					final int ret = mDevice.readWiegandInData(data);
					if ( ret <= 0 ) {
						return null;
					}
					return HexDump.toHexString(data, 0, ret);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return null;
	}
	
	public int getADValue() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					return mDevice.getADValue();
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		// 0 is returned both when closed and on failure. DistanceDetectManager reads it as a
		// sample below its threshold.
		return 0;
	}
	
	/**
	 * The Funtion is used to get door sensor status.
	 * @return  the door sensor status;
	 * 			0: device not opened;
	 * 			-1: failed;
	 */
	public int getDoorSensorState() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					return mDevice.getSensor1();
				} catch (SdkException e) {
					e.printStackTrace();
				}
			} else {
				return 0;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return -1;
	}
	
	/**
	 * The Funtion is used to get exit key status.
	 * @return  the exit key status;
	 * 			0: device not opened;
	 * 			-1: failed;
	 */
	public int getButState() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					return mDevice.getBUT1();
				} catch (SdkException e) {
					e.printStackTrace();
				}
			} else {
				return 0;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return -1;
	}
	
	/**
	 * Returns whether or not support rfid card module
	 * @return true if supports
	 */
	public boolean hasRFIDCardModule() {
		try {
			mLock.acquire();
			if (mOpened && mDevice != null) {
				try {
					// Reports support only when RFIDModuleInit with index 1 returns exactly 1, so
					// each call runs that init on the device.
					final int index = 1;
					return (mDevice.RFIDModuleInit(index) == 1);
				} catch (SdkException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			mLock.release();
		}
		
		return false;
	}
}
