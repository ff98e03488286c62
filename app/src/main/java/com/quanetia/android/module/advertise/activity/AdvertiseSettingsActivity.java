/*
 * Settings screen for the screensaver and advertisement. It loads each value from SettingManager
 * into row views and writes every switch flip or edited number straight back. The display time
 * window is edited in AdvertiseTimePeriodActivity instead. onCreate binds the views, applies
 * permissions to each row, fills in the stored values and only then attaches the change listeners.
 * The time window is stored as two minute-of-day counts and shown as hours and minutes; it is
 * refreshed whenever the picker screen returns RESULT_OK.
 */
package com.quanetia.android.module.advertise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.advertise.R;

public class AdvertiseSettingsActivity extends ZKBioIdActivity
        implements ArrowRowView.OnDataChangedListener, SwitchRowView.OnCheckedChangeListener {
    /**
     * Request code that ties onActivityResult to the time period picker.
     */
    private static final int REQUEST_CODE_PICK_PERIOD_TIME = 100;

    @BindView(R.id.screen_saver_enabled)
    SwitchRowView mScreensaverView;

    @BindView(R.id.advertise_enabled)
    SwitchRowView mEnabledView;

    @BindView(R.id.time_period)
    ArrowRowView mTimePeriodView;

    @BindView(R.id.image_display_interval)
    EditTextArrowRowView mImageDisplayIntervalView;

    @BindView(R.id.advertise_trigger_interval)
    EditTextArrowRowView mTriggerInterval;

    /**
     * The time window, image interval and trigger interval rows stay usable only while advertising
     * is on and the screen is editable. Turning advertising off locks all three.
     */
    private void updateViews(boolean enabled) {
        mTimePeriodView.setEnabled(enabled && isEditable());
        mImageDisplayIntervalView.setEnabled(enabled && isEditable());
        mTriggerInterval.setEditable(enabled && isEditable());
    }

    /**
     * Sets each row's editability from isEnrollable. For the trigger row, this setting is replaced
     * by updateViews at the end of initData.
     */
    private void initView() {
        boolean enrollable = isEnrollable();
        mScreensaverView.setEditable(enrollable);
        mEnabledView.setEditable(enrollable);
        mTimePeriodView.setEditable(enrollable);
        mImageDisplayIntervalView.setEditable(enrollable);
        mTriggerInterval.setEditable(enrollable);
    }

    /**
     * Stored floats are shown with String.valueOf, so a stored 5 appears as "5.0".
     */
    private void initData() {
        mScreensaverView.setChecked(SettingManager.getDefault().getProperty(this, SettingManager.SCREEN_SAVER_ENABLED, SettingManager.DEFAULT_SCREEN_SAVER_ENABLED));
        mEnabledView.setChecked(SettingManager.getDefault().getProperty(this, SettingManager.ADVERTISEMENT_ENABLED, SettingManager.DEFAULT_ADVERTISEMENT_ENABLED));
        float imageDisplayInterval = SettingManager.getDefault().getProperty(this, SettingManager.ADVERTISEMENT_IMAGE_DISPLAY_INTERVAL, SettingManager.DEFAULT_ADVERTISEMENT_IMAGE_DISPLAY_INTERVAL);
        mImageDisplayIntervalView.setValue(String.valueOf(imageDisplayInterval));
        updateTimePeriodView();
        float triggerInterval = SettingManager.getDefault().getProperty(this, SettingManager.ADVERTISEMENT_TRIGGER_INTERVAL, SettingManager.DEFAULT_ADVERTISEMENT_TRIGGER_INTERVAL);
        mTriggerInterval.setValue(String.valueOf(triggerInterval));
        // Runs after the switch is filled, so the dependent rows match the stored flag.
        updateViews(mEnabledView.getChecked());
    }

    private void setListener() {
        mScreensaverView.setOnCheckedChangeListener(this);
        mEnabledView.setOnCheckedChangeListener(this);
        mImageDisplayIntervalView.setOnDataChangedListener(this);
        mTriggerInterval.setOnDataChangedListener(this);
    }

    /**
     * Pads one-digit values with a leading zero, so "7" becomes "07"; longer strings pass through
     * unchanged.
     */
    private String formatTime(String time) {
        if (time.length() < 2) {
            return "0" + time;
        } else {
            return time;
        }
    }

    /**
     * Each entry is minutes since midnight: 510 gives hour 8 and minute 30, shown as 08 and 30.
     * The % 24 turns 1440, which is hour 24, into 00.
     */
    private void updateTimePeriodView() {
        int[] timePeriods = SettingManager.getDefault().getAdvertiseTimePeriod(this);
        String startHour = formatTime(String.valueOf((timePeriods[0] / 60) % 24));
        String startMinute = formatTime(String.valueOf(timePeriods[0] % 60));
        String endHour = formatTime(String.valueOf((timePeriods[1] / 60) % 24));
        String endMinute = formatTime(String.valueOf(timePeriods[1] % 60));
        String timePeriod = getString(R.string.advertise_time_period_format,
                startHour, startMinute, endHour, endMinute);
        mTimePeriodView.setValue(timePeriod);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_activity_settings);
        ButterKnife.bind(this);
        initView();
        initData();
        setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker leaves the shown value as it was; only a saved result re-reads the
        // settings.
        if (requestCode == REQUEST_CODE_PICK_PERIOD_TIME && resultCode == RESULT_OK) {
            updateTimePeriodView();
        }
    }

    @Override
    public void onCheckedChanged(View v, boolean isChecked) {
        int id = v.getId();
        if (id == R.id.screen_saver_enabled) {
            SettingManager.getDefault().setProperty(this, SettingManager.SCREEN_SAVER_ENABLED, isChecked);
        } else if (id == R.id.advertise_enabled) {
            SettingManager.getDefault().setProperty(this, SettingManager.ADVERTISEMENT_ENABLED, isChecked);
            // The advertising toggle also locks or unlocks its dependent rows; the screensaver
            // toggle only saves its value.
            updateViews(isChecked);
        }
    }

    @OnClick(R.id.time_period)
    public void onClick(View view) {
        // Without edit rights the click does nothing and no picker opens.
        if (view.getId() == R.id.time_period && isEditable()) {
            Intent intent = new Intent(this, AdvertiseTimePeriodActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PICK_PERIOD_TIME);
        }
    }

    @Override
    public void onDataChanged(View v, String data) {
        int id = v.getId();
        if (id == R.id.advertise_trigger_interval) {
            // The text is parsed as a float and saved, then pushed to MotionDetectManager so the
            // change applies at once. For example, 2.5 becomes a timeout of 150000.
            float value = Float.parseFloat(data);
            SettingManager.getDefault().setProperty(this, SettingManager.ADVERTISEMENT_TRIGGER_INTERVAL, value);
            // Trigger interval is in minutes; timeout is in milliseconds
            MotionDetectManager.getInstance().setScreenOffTimeout((int) (value * 60 * 1000));
        } else if (id == R.id.image_display_interval) {
            // The image interval is only saved; nothing else is notified.
            SettingManager.getDefault().setProperty(this, SettingManager.ADVERTISEMENT_IMAGE_DISPLAY_INTERVAL, Float.parseFloat(data));
        }
    }

}
