/*
 * Holds process-wide static sound state. initSoundPool must run first: it stores the context and
 * loads the beep resource under key 1. play then looks up a key and plays that sound at the
 * current music-stream volume.
 */
package com.lanletix.hf.demo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import com.quanetia.android.app.bioid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 * 
 */
public class Util {
	public static Context context;
	public static SoundPool sp;
	public static Map<Integer, Integer> suondMap;

	public static void initSoundPool(Context c) {
		Util.context = c;
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
		suondMap = new HashMap<Integer, Integer>();
		suondMap.put(1, sp.load(context, R.raw.beep, 1));
	}
	/*
	 * 播放声音
	 */
	public static void play(int sound, int number) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// 返回当前AudioManager对象的最大音量值
		float audioMaxVolumn=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 返回当前AudioManager 对象的音量值
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// 第一个参数为声音ID，倒数第二个参数loop：为0 不循环，为-1循环
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		// Example: a current volume of 7 out of a maximum of 15 gives a ratio of about 0.47, used
		// for both channels.
		sp.play(suondMap.get(sound), volumnRatio, volumnRatio, 1, number,
				1);
	}
}
