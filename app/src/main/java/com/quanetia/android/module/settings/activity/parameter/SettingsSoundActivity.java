/*
 * Turns voice prompts on or off and sets the music stream volume with a SeekBar. The bar is kept
 * in step with the system volume from three sources. Drags set the stream volume and read it back,
 * hardware volume keys change the stream directly, and a registered VOLUME_CHANGED_ACTION receiver
 * copies any change into the bar. After a user drag, a sample sound plays through a delayed
 * Handler message. onDestroy unregisters the receiver and discards any pending message.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.util.SoundHelper;

/**
 * Sound Volume Settings
 */
public class SettingsSoundActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The only message type mPlaySoundHandler receives; it triggers the sample sound.
     */
    private static final int MSG_PLAY_SOUND = 1000;
    /**
     * Delay in milliseconds before the sample plays after the last drag event.
     */
    private static final int PLAY_SOUND_DELAY = 50;
    /**
     * Set in initData; dispatchKeyEvent, onProgressChanged and VolumeReceiver all use it and
     * depend on initData having run.
     */
    private AudioManager mAudioManager;
    private VolumeReceiver mVolumeReceiver;

    @BindView(R2.id.voice)
    SwitchRowView mVoiceView;
    @BindView(R2.id.audio_volume)
    SeekBar mAudioVolume;

    private void initView() {
        // When the screen is not editable, the SeekBar is not disabled, only cut off from touch
        // input, and onProgressChanged checks isEditable again.
        boolean editable = isEditable();
        mVoiceView.setEditable(editable);

        // 不可编辑时让SeekBar消耗掉所有触摸事件
        if (!editable) {
            mAudioVolume.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    private void initData() {
        boolean voiceEnabled = SettingManager.getDefault()
                .getProperty(this, "pref_key_voice_enabled", true);
        mVoiceView.setChecked(voiceEnabled);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar's range is 0 to the stream maximum, so progress equals the volume index
        // directly; for example, a maximum of 15 gives a 0 to 15 bar.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioVolume.setMax(maxVolume);
        mAudioVolume.setProgress(currentVolume);

        mVolumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // Registered here and unregistered in onDestroy, where the null check and reset keep the
        // unregister from running twice.
        registerReceiver(mVolumeReceiver, filter);
    }

    private void setListener() {
        mVoiceView.setOnCheckedChangeListener(this);
        mAudioVolume.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_sound);
        ButterKnife.bind(this);

        initView();
        initData();
        setListener();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are consumed on both press and release, but only ACTION_DOWN adjusts the
        // volume, so one press moves one step. Flag 0 shows no system volume panel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
            }
            return true;
        }
        // All other keys keep their default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        if (mVolumeReceiver != null) {
            unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
        // Drops a pending sample so it cannot play after the activity is destroyed.
        mPlaySoundHandler.removeMessages(MSG_PLAY_SOUND);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(View view, boolean checked) {
        int viewId = view.getId();
        if (viewId == R.id.voice) {
            SettingManager.getDefault()
                    .setProperty(this, "pref_key_voice_enabled", checked);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for the setProgress calls made below and in VolumeReceiver, which
        // keeps those updates from setting the volume again in a loop.
        if (fromUser && isEditable()) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            // 进度条同步为实际音量
            seekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // 播放提示音
            mPlaySoundHandler.removeMessages(MSG_PLAY_SOUND);
            // Each drag event cancels the previous pending sample. During a fast drag, only the
            // event followed by 50 ms of quiet plays the sound, once.
            mPlaySoundHandler.sendEmptyMessageDelayed(MSG_PLAY_SOUND, PLAY_SOUND_DELAY);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Created without a Looper argument during construction, so it runs on the thread that built
     * the activity.
     */
    private Handler mPlaySoundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Plays the sample so the user hears the new level.
            SoundHelper.playSound(SettingsSoundActivity.this, R.raw.alarm_sample);
        }
    };

    /**
     * 音量监听广播
     * 当音量变化时候，接收广播
     */
    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action fails equalsIgnoreCase. The new level is read from AudioManager rather
            // than from the intent extras.
            if ("android.media.VOLUME_CHANGED_ACTION".equalsIgnoreCase(action)) {
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioVolume.setProgress(currentVolume);
            }
        }
    }
}
