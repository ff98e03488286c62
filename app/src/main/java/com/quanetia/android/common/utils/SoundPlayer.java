package com.quanetia.android.common.utils;

import android.content.Context;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.util.SoundHelper;
import com.quanetia.android.util.ThreadHelper;

/**
 * 声音播放帮助类.
 * 
 */
public final class SoundPlayer {
	
	/**
	 * 播放<code>soundResourceId</code>指定的声音资源，并在其后休眠<code>sleepTime</code>毫秒.
	 * 
	 * @param context 上下文
	 * @param soundResourceId 声音资源ID
	 * @param sleepTime 休眠时间
	 */
	public static void play(Context context, int soundResourceId, int sleepTime) {
		// Prompts play when the preference is unset, because it defaults to enabled.
		if (SettingManager.getDefault().getProperty(context, "pref_key_voice_enabled", true)) {
			// Any queued or playing TTS is stopped first so it does not overlap the sound.
			TtsRecognizer.getInstance().stop();
			SoundHelper.playSound(context, soundResourceId);
			// Sleeps on the calling thread; zero adds no delay.
			ThreadHelper.sleep(sleepTime);
		}
	}
	
	/**
	 * 播放<code>soundResourceId</code>指定的声音资源.
	 * 
	 * @param context 上下文
	 * @param soundResourceId 声音资源ID
	 */
	public static void play(Context context, int soundResourceId) {
		play(context, soundResourceId, 0);
	}

}
