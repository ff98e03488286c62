/*
 * Plays the video whose URI arrives as the launching intent's data, in a VideoView fitted with a
 * MediaController for play, pause and seek. onCreate sets the URI and starts playback, onResume
 * starts it again if it is not playing, onPause hides the controller and pauses, and onDestroy
 * stops playback. When playback reaches the end the video is rewound and the controls are shown,
 * so it can be replayed.
 */
package com.quanetia.android.module.advertise.mediapicker.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.advertise.R;

public class VideoPreviewActivity extends ZKBioIdActivity {

    private static final String TAG = "VideoPreviewActivity";
    private Uri mUri;
    private VideoView mVideoView;
    private MediaController mMediaController;

    private void prepareVideo() {
        try {
            // If setting the URI throws, the error is only logged and the activity stays open with
            // nothing loaded.
            mVideoView.setVideoURI(mUri);
        } catch (Exception e) {
            Log.e(TAG, "Start video error: " + e.getMessage(), e);
        }
    }

    private void startVideoPlayback() {
        mVideoView.start();
    }

    private void stopVideoPlayback() {
        // Stops only while playing, so a video that is already paused is left untouched.
        if (mVideoView != null && mVideoView.isPlaying()) {
            try {
                mVideoView.stopPlayback();
            } catch (Exception e) {
                Log.e(TAG, "Stop video error: " + e.getMessage(), e);
            }
        }
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context so that only the audio service lookup is redirected; every other
        // service name falls through to the wrapped context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    // Use the audio service from the application context.
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        mUri = getIntent().getData();

        mVideoView = findViewById(R.id.videoView);
        mMediaController = new MediaController(this);
        mMediaController.setAnchorView(mVideoView);
        // Puts the video surface above the window so the frames are not hidden behind the
        // activity's own views.
        mVideoView.setZOrderOnTop(true);
        mVideoView.setZOrderMediaOverlay(true);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Keeps the screen on for as long as playback runs and routes the sound to the
                // music stream.
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to the start and shows the controls, so that after the end the user can
                // replay with one tap.
                mVideoView.seekTo(0);
                if (!mMediaController.isShowing()) {
                    mMediaController.show();
                }
            }
        });

        prepareVideo();
        // A start issued before preparation finishes is kept by VideoView as its target state, so
        // playback begins once the video is prepared.
        startVideoPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.requestFocus();
        // Starts the video again after onPause paused it; any error from start is swallowed.
        if (!mVideoView.isPlaying()) {
            try {
                mVideoView.start();
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    @Override
    public void onPause() {
        // The controller popup is hidden before pausing so that it is not left showing while the
        // activity is paused.
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        }
        if (mVideoView != null) {
            try {
                mVideoView.pause();
            } catch (Exception e) {
                // do nothing.
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopVideoPlayback();
        super.onDestroy();
    }

}
