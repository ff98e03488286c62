/*
 * Reads contactless HF cards and sends each card number, in decimal, to the listeners in
 * mListeners2 as a CardEvent. enableCardRead(true) opens an HFReader on port 14 and starts a
 * one-shot task that schedules mReadCardRunnable at a fixed rate; enableCardRead(false) and close
 * cancel both tasks and close the reader. mDeviceLock, a semaphore with one permit, keeps each
 * reader read, open and close from overlapping, and mDeviceOpened tells a poll whether a reader
 * exists. A CrashedException thrown during a read is recorded through setDeviceCrashed, and polls
 * then stop while hasDeviceCrashed is true. Light, relay, Wiegand, RTC and most watchdog calls are
 * stubs.
 */
package com.quanetia.android.device.peripheral;

import android.content.Context;
import android.text.TextUtils;

import com.lanletix.hf.HFReader;
import com.lanletix.hf.ISO15693CardInfo;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.CrashedException;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.util.HexDump;
import com.quanetia.android.util.ThreadFactory;

import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ID510Peripheral extends PeripheralDevice {

    private static final String TAG = "ID510Peripheral";
    
    /**
     * Size of the card buffer, also passed as the length to readHfCard.
     */
    private static final int CARD_BUFFER_LEN = 128;
    
    private HFReader mHfReader = null;
    private int mCardPort = 14;
    /**
     * Set after the reader is built and cleared in closeCardReader's finally block; readHfCard
     * checks it while holding mDeviceLock.
     */
    private boolean mDeviceOpened = false;
    /**
     * One permit, taken by readHfCard, openCardReader and closeCardReader, so a read never runs
     * during an open or a close.
     */
    private Semaphore mDeviceLock = new Semaphore(1);
    
    /**
     * Allocated on the first poll and dropped by free; the next poll allocates it again.
     */
    private byte[] mCardBuffer;
    private CardEvent mCardEvent;
    private ScheduledExecutorService mReadCardExecutor;
    private ScheduledFuture<?> mReadCardTask;
    /**
     * A soft reference, so this object does not keep the Context strongly reachable.
     */
    private SoftReference<Context> mContextRef;

    public ID510Peripheral(Context context) {
        super(false);
        
        mContextRef = new SoftReference<>(context);
    }

    @Override
    public int doRun() {
        return RESULT_SUCCESS;
    }

    @Override
    public long getWaitInterval() {
        return 300L;
    }

    @Override
    public boolean open() throws DeviceException {
        return true;
    }

    @Override
    public void close() {
        resetCrashMonitor();
        
        // Cancels the tasks before shutting the pool down, so a pending scheduling task cannot
        // queue work on a pool that is going away.
        cancelReadCardTask();
        
        if (mReadCardExecutor != null && !mReadCardExecutor.isShutdown()) {
            mReadCardExecutor.shutdown();
        }
        // Nulling the pool lets the next scheduling task build a new one, because a shut-down
        // executor accepts no new tasks.
        mReadCardExecutor = null;
        
        closeCardReader();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getType() {
        return PERIPHERAL_TYPE_ID510;
    }

    // Tries an ID card, then ISO 14443A, then ISO 15693, then an ID card again.
    private int readHfCard(byte[] buffer, int offset, int len) throws CrashedException {
    	// Waits for the permit even if the thread is interrupted, so a cancel(true) during polling
    	// does not abort the wait.
    	mDeviceLock.acquireUninterruptibly();
    	try {
    		// A closed or missing reader counts as no card, giving 0.
    		if (!mDeviceOpened || mHfReader == null)
    			return 0;

    		// getidCard fills the buffer itself; a positive return is the byte count.
    		int rcvlen = mHfReader.getidCard(buffer);
    		if (rcvlen > 0) {
    			return rcvlen;
    		}
    		
    		byte[] buf = mHfReader.search14443Acard();
    		if (buf != null && buf.length > 0) {
    			// The UID is copied to the start of the buffer, whatever the offset.
    			System.arraycopy(buf, 0, buffer, 0, buf.length);
    			return buf.length;
    		}
    		
    		List<ISO15693CardInfo> cardList = mHfReader.search15693Card();
    		if (cardList != null && !cardList.isEmpty()) {
    			// The first card in the list with a non-empty UID wins, and the other cards are
    			// ignored.
    			for (ISO15693CardInfo card : cardList) {
    				buf = card.getUid();
    		    	if (buf != null && buf.length > 0) {
    		    		System.arraycopy(buf, 0, buffer, 0, buf.length);
    		    		return buf.length;
    		    	}
    			}
    		}
    		
    		// The ID card read is tried a second time after the other two searches find nothing.
    		rcvlen = mHfReader.getidCard(buffer);
    		if (rcvlen > 0) {
    			return rcvlen;
    		}
    		
    		return 0;
    	} finally {
    		// The permit is released on every exit, including a thrown CrashedException, so later
    		// opens and reads are not blocked.
    		mDeviceLock.release();
    	}
    }
    
    @Override
    public void onCrashed() {
        super.onCrashed();
        
        throwCrashedException();
    }
    
    @Override
    public boolean setFPPower(boolean mode) {
        return false;
    }

    @Override
    public boolean setLightBrightness(int brightness) {
        return false;
    }

    @Override
    public boolean enableLight(boolean on) {
        return false;
    }

    @Override
    public boolean enableRelay(int index, boolean on) {
        return false;
    }

    @Override
    public int getRelayCount() {
        return 0;
    }

    @Override
    public boolean wiegandOut(String wgParam) {
        return false;
    }

    @Override
    public boolean setWiegandOutProperty(int wiegandFormat, int pulseWidth, int pulseInterval) {
        return false;
    }

    @Override
    public void setRtc(int year, int month, int day, int hour, int min, int sec) {

    }

    @Override
    public int[] getRtc() {
        return null;
    }

    @Override
    public boolean openWatchdog() {
        return false;
    }

    @Override
    public boolean closeWatchdog() {
        return true;
    }

    @Override
    public boolean feedWatchdog(int timeout) {
        return false;
    }

    @Override
    public boolean isTamperAlarmSupported() {
        return false;
    }

    @Override
    public boolean isRtcSupported() {
        return false;
    }

    /**
     * Records the result of each attempted read and returns the same flag. A crash recorded here
     * makes later polls return early at hasDeviceCrashed.
     */
    private boolean checkDeviceCrashed(boolean isCrashed) {
        setDeviceCrashed(isCrashed);
        if (isCrashed) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reverses characters, not bytes, so the two nibbles of each byte also swap: "12AB" becomes
     * "BA21".
     */
    private static String reverseString(String source) {
        return new StringBuffer(source).reverse().toString();
    }

    @Override
    public boolean isMfReaderActive() {
        return mDeviceOpened;
    }
    
    private Future<?> mCheckCardReaderTask;
    /**
     * Submits the scheduling step to a throwaway single-thread executor. Calling shutdown right
     * away lets that thread end once the step finishes. The step does nothing if card reading is
     * disabled or the reader is not open.
     */
    private void startReadCardTask() {
        cancelReadCardTask();
        
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mCheckCardReaderTask = executor.submit(new Runnable() {

            @Override
            public void run() {
                if (!isCardReadEnabled()) {
                    return;
                }
                if (!mDeviceOpened) {
                    return;
                }
                synchronized (ID510Peripheral.this) {
                    // This block and cancelReadCardTask share the same monitor. If a cancel
                    // interrupted this task while it waited, nothing is scheduled.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    
                    if (mReadCardExecutor == null) {
                        mReadCardExecutor = Executors.newScheduledThreadPool(1, ThreadFactory.myThreadFactory("ReadCard"));
                    }
                    final long initialDelay = 500L;
                    // Starts after 500 ms, then polls every 525 ms in power saving and every 350
                    // ms otherwise.
                    final long delay = isPowerSaving() ? 525L : 350L;
                    mReadCardTask = mReadCardExecutor.scheduleAtFixedRate(mReadCardRunnable, initialDelay, delay, TimeUnit.MILLISECONDS);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Cancels the scheduling step and the periodic poll, then clears both references. It is
     * synchronized, so it cannot run in the middle of the scheduling block.
     */
    private synchronized void cancelReadCardTask() {
        if (mCheckCardReaderTask != null && !mCheckCardReaderTask.isDone()) {
            mCheckCardReaderTask.cancel(true);
        }
        mCheckCardReaderTask = null;
        
        if (mReadCardTask != null && !mReadCardTask.isDone()) {
            mReadCardTask.cancel(true);
        }
        mReadCardTask = null;
    }

    private Runnable mReadCardRunnable = new Runnable() {
        @Override
        public void run() {
            // Allocated here because free() may have set it to null.
            if (mCardBuffer == null) {
                mCardBuffer = new byte[CARD_BUFFER_LEN];
            }
            
            if (hasDeviceCrashed()) {
                return;
            }

            int result = 0;
            boolean isCrashed = false;
            try {
                // A CrashedException from the read marks the device crashed.
                result = readHfCard(mCardBuffer, 0, CARD_BUFFER_LEN);
            } catch (CrashedException e) {
                e.printStackTrace();
                isCrashed = true;
            }
            if (checkDeviceCrashed(isCrashed)) {
                return;
            }
            
            // A result of 0 means no card was found this cycle.
            if (result <= 0) {
                return;
            }
            
            String hexData = HexDump.toHexString(mCardBuffer, 0, result, true, false);
            
            String cardNo = reverseString(hexData);
            // With more than 4 bytes, only the first 8 reversed characters are kept. If the hex
            // text has two characters per byte and no separators, these come from the last 4
            // bytes.
            if (result > 4) {
                cardNo = cardNo.substring(0, 8);
            }
            
            String card = cardNo;
            try {
                // For example, hex "12AB34CD" reverses to "DC43BA21", which is 3695426081 in
                // decimal. If the text is not valid hex, the reversed hex is kept as the card
                // number.
                card = new BigInteger(cardNo, 16).toString(10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(card)) {
                return;
            }

            // One event object is reused for every read, and only its card is updated.
            if (mCardEvent == null) {
                mCardEvent = new CardEvent(BiometricDeviceType.PERIPHERAL_ID700);
            }
            mCardEvent.setCard(card);

            if (mListeners2 != null && !mListeners2.isEmpty()) {
                // Listeners are called on the ReadCard thread while the mListeners2 lock is held.
                synchronized (mListeners2) {
                    Iterator<DeviceEventListener> iter = mListeners2.iterator();
                    while (iter.hasNext()) {
                        DeviceEventListener listener = iter.next();
                        listener.onEventDispatched(mCardEvent);
                    }
                }
            }
        }
    };
    
    @Override
    public void free() {
        // The buffer and event are rebuilt by the next poll if one still runs.
        super.free();
        
        mCardBuffer = null;
        mCardEvent = null;
    }

    @Override
    public void enableCardRead(boolean enable) {
        super.enableCardRead(enable);

        // On enable, the reader is opened before polling starts, so the scheduling step sees
        // mDeviceOpened as true. On disable, polling is cancelled before the reader is closed.
        if (enable) {
            openCardReader();
            startReadCardTask();
        } else {
            cancelReadCardTask();
            closeCardReader();
        }
    }
    
	private void openCardReader() {
	    boolean locked = false;
	    try {
            // If interrupted, the reader is not opened, and the locked flag makes sure only a
            // permit actually taken is released.
            mDeviceLock.acquire();
            locked = true;
        
        	if (mHfReader != null) {
        		// Any existing reader is closed first, so calling enable again replaces the reader
        		// instead of opening it twice.
        		mHfReader.close(mCardPort);
        	}
        	mHfReader = new HFReader(mCardPort, 115200, HFReader.POWER_PSAM);
        
        	mDeviceOpened = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                mDeviceLock.release();
            }
        }
	}

	private void closeCardReader() {
	    boolean locked = false;
	    try {
            mDeviceLock.acquire();
            locked = true;
        
        	if (mHfReader != null) {
        		mHfReader.close(mCardPort);
        		mHfReader = null;
        	}
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Cleared even when acquire was interrupted, so polls treat the reader as closed.
            mDeviceOpened = false;
            if (locked) {
                mDeviceLock.release();
            }
        }
	}
}
