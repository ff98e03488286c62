package com.quanetia.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays short sound resources.
 */
public class SoundHelper {

    private static final String TAG = "SoundHelper";

    private SoundHelper() {
        throw new AssertionError();
    }

    /**
     * Starts playing the raw resource resId and releases the player when it ends. A sound that
     * cannot be played is logged and skipped.
     */
    public static void playSound(Context context, int resId) {
        try {
            MediaPlayer player = MediaPlayer.create(context, resId);
            if (player == null) {
                Log.w(TAG, "Cannot play sound " + resId);
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play sound " + resId, e);
        }
    }
}
