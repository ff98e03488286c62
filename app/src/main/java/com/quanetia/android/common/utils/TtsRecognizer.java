/*
 * Queues text-to-speech work onto one audio-priority HandlerThread and forwards it to the
 * TtsPlayer singleton. init creates the thread and handler once and posts MSG_INIT. Handling that
 * message initializes TtsPlayer with the remembered context and sets mInitialized; until then,
 * playTts and stop drop their requests. playTts posts a stop followed by a play, so each request
 * cuts off the previous one. release clears the flag, releases TtsPlayer on the calling thread,
 * quits the looper and waits briefly for the thread; after that, init must run again.
 */
package com.quanetia.android.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.util.ThreadHelper;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsRecognizer {
	private static final String TAG = TtsRecognizer.class.getSimpleName();
	
	private static final int MSG_INIT = 0;
	private static final int MSG_PLAY = 1;
	private static final int MSG_STOP = 2;
	private static final int MSG_RELEASE = 3;
	
	/**
	 * The SoftReference lets the context be collected, in which case initialization receives null.
	 */
	private SoftReference<Context> mContextRef;
	
	private HandlerThread mTtsHandlerThread;
	private Handler mTtsHandler;
	private AtomicBoolean mInitialized = new AtomicBoolean(false);
	
	private static volatile TtsRecognizer sInstance;
	
	private TtsRecognizer() {}
	
	public static TtsRecognizer getInstance() {
        if (sInstance == null) {
            synchronized (TtsRecognizer.class) {
                if (sInstance == null) {
                    sInstance = new TtsRecognizer();
                }
            }
        }

        return sInstance;
    }
	
	/**
     * 内部播放初始化流程，必须在TTS Handler线程中执行
     */
    private void initRecognizerInternally() {
    	Context context = null;
    	if (mContextRef != null) {
    		context = mContextRef.get();
    	}
    	
    	TtsPlayer.getInstance().initialize(context);
    	
    	// 标记已经初始化了
    	mInitialized.set(true);
    	
    }
    
    /**
     * 内部播放资源释放流程
     */
    private void releaseRecognizerInternally() {
    	
    	// 标记已经没有初始化了
    	mInitialized.set(false);
    	
    	TtsPlayer.getInstance().release();
    }

	/**
	 * 初始化系统播放引擎及播放载体，保证必须在播放前先初始化成功
	 * 
	 * @param context 上下文对象
	 * 
	 * NOTE: 此方法可以安全的多次调用，但建议在重载前先调用{@code release}释放资源以免内存泄漏
	 */
	public void init(Context context) {
		// Always replaces the stored context, even when the thread and handler already exist.
		mContextRef = new SoftReference<Context>(context);
		
		// 播放处理线程没有初始化就先初始化播放线程
		if (mTtsHandlerThread == null) {
			mTtsHandlerThread = new HandlerThread("TtsPlay", android.os.Process.THREAD_PRIORITY_AUDIO);
			mTtsHandlerThread.start();
		}
		
		// TTS消息处理器初始化
		if (mTtsHandler == null) {
			// Bound to the TTS thread's looper, so every case below runs on that thread in posting
			// order.
			mTtsHandler = new Handler(mTtsHandlerThread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_INIT: {
							initRecognizerInternally();
							break;
						}
							
						case MSG_PLAY: {
							// Checked again on the handler thread because release may clear the
							// flag after a message was posted; such queued requests are then
							// ignored.
							if (!mInitialized.get()) {
								return;
							}
							
							String ttsText = (String) msg.obj;
							TtsPlayer.getInstance().playTts(ttsText);
							break;
						}
						
						case MSG_STOP: {
							if (!mInitialized.get()) {
								return;
							}
							
							TtsPlayer.getInstance().stop();
							break;
						}

						default:
							break;
					}
				}
				
			};
		}
		
		// 没有初始化过就初始化
		if (mTtsHandler != null && !mInitialized.get() && !mTtsHandler.hasMessages(MSG_INIT)) {
			mTtsHandler.sendEmptyMessage(MSG_INIT);
		}
	}
	
	/**
	 * 播放TTS文字
	 * 
	 * @param ttsText 待播放的文字
	 * 
	 * NOTE: 此方法会保证在初始化好后播放，没初始化好无法播放
	 */
	public void playTts(String ttsText) {
		if (mTtsHandler != null && mInitialized.get()) {
			// 立即停止上一次的播放然后播放当前的内容
			mTtsHandler.sendEmptyMessage(MSG_STOP);
			mTtsHandler.obtainMessage(MSG_PLAY, ttsText).sendToTarget();
		}
	}
	
	/**
	 * 播放{@code ttsText}指定的文字，并在其后休眠{@code mills}毫秒
	 * 
	 * @param context 上下文
	 * @param ttsText 待播放的文字
	 * @param mills 休眠的时间
	 */
	public void playTts(Context context, String ttsText, int mills) {
		// 是否禁用了语音提示
		if (!SettingManager.getDefault().getProperty(context, "pref_key_voice_enabled", true)) {
			return;
		}
		
		playTts(ttsText);
		// The wait starts as soon as the messages are queued, not when speech ends, and it blocks
		// the calling thread.
		ThreadHelper.sleep(mills);
	}
	
	/**
	 * 播放{@code ttsText}指定的文字
	 * 
	 * @param context 上下文
	 * @param ttsText 待播放的文字
	 */
	public void playTts(Context context, String ttsText) {
		this.playTts(context, ttsText, 0);
	}
	
	/**
     * 停止当前正在播放的TTS
     */
    public void stop() {
    	if (mTtsHandler != null && mInitialized.get()) {
    		mTtsHandler.sendEmptyMessage(MSG_STOP);
    	}
	}
    
    /**
     * 释放TTS资源
     */
    public void release() {
    	// Runs on the calling thread, so the flag is cleared at once and later play or stop calls
    	// are dropped even before the thread stops.
    	releaseRecognizerInternally();
    	
    	// TTS消息处理释放
    	if (mTtsHandler != null) {
    		// quit discards messages still waiting in the queue, so pending plays are never
    		// spoken.
    		mTtsHandler.getLooper().quit();
    		mTtsHandler = null;
    	}
    	
		// 播放处理线程释放
		if (mTtsHandlerThread != null) {
			mTtsHandlerThread.quitSafely();
			try {
				// Waits at most 500 ms for the thread to end. The field is cleared either way, so
				// a later init starts a new thread.
				mTtsHandlerThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mTtsHandlerThread = null;
		}
	}

}
