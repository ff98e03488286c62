/*
 * Lazily created, double-checked singleton that TtsRecognizer calls to initialize, speak, stop and
 * release. Its package-private visibility keeps classes outside this package from reaching it.
 */
package com.quanetia.android.common.utils;

import android.content.Context;

class TtsPlayer {
	
	private static volatile TtsPlayer sInstance;

	private TtsPlayer() {
    }

    public static TtsPlayer getInstance() {
        if (sInstance == null) {
            synchronized (TtsPlayer.class) {
                if (sInstance == null) {
                    sInstance = new TtsPlayer();
                }
            }
        }
        return sInstance;
    }

    public void initialize(Context context) {
	}

	public void release() {
	}

	public void stop() {
	}

	public void playTts(String text) {
	}

}
