/*
 * Lets the user set a visible light's brightness with a seek bar from 0 to 100. Each bar change is
 * pushed live to the core service through a Handler, but the value is stored under
 * "pref_key_light_brightness" only when the toolbar save action succeeds. onCreate binds the
 * views, connects to the core service and loads the stored value into the bar. When the service
 * connects, it receives the bar's current value. onPause drops queued changes and calls
 * forceLightOff. The result stays RESULT_CANCELED unless a save succeeds, which returns RESULT_OK
 * and finishes.
 */
package com.quanetia.android.module.settings.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.module.settings.R;

public class SettingsVisibleLightBrightnessActivity extends ZKBioIdActivity
        implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.brightness_bar)
    SeekBar mAdjustBrightBar;
    @BindView(R.id.visible_light_brightness)
    TextView mCurrentBrightnessView;

    /**
     * Receives brightness values in arg1 with what 0, on the thread that created the activity. If
     * the service is not connected yet, the value is dropped; onCoreServiceConnected later applies
     * the bar's progress instead.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }

            int brightness = msg.arg1;
            ICoreService service = getCoreService();
            if (service != null) {
                service.setVisibleLightBrightness(brightness);
            }
        }
    };

    /**
     * Only action_save is handled. When the save is refused, this returns false and the activity
     * stays open.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int menuId = menuItem.getItemId();
                    if (R.id.action_save == menuId) {
                        if (performSave()) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                            return true;
                        }
                    }

                    return false;
                }
            };

    /**
     * Without edit permission, this shows a notice and returns false, so nothing is stored. The
     * stored value is the bar's current progress, not the last value sent to the service.
     */
    private boolean performSave() {
        boolean editable = isEditable();
        if (!editable) {
            showNoPermission();
            return false;
        }

        SettingManager.getDefault().setProperty(this, "pref_key_light_brightness",
                mAdjustBrightBar.getProgress());
        return true;
    }

    private void setupUIs() {
        Toolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }

        // The stored value is set before the change listener is attached, so loading it sends no
        // message to the service. The label is therefore updated by hand below.
        int nBrightness = SettingManager.getDefault().getProperty(this, "pref_key_light_brightness", SettingManager.DEFAULT_LIGHT_BRIGHTNESS);

        int max = 100;

        mAdjustBrightBar.setMax(max);
        mAdjustBrightBar.setProgress(nBrightness);
        mAdjustBrightBar.setOnSeekBarChangeListener(this);
        updateVisibleLightBrightnessView(nBrightness);
    }

    private void updateVisibleLightBrightnessView(int brightness) {
        // Integer percent of the bar's maximum. With max 100, a progress of 37 shows "37%"; if max
        // were 255, a progress of 128 would show "50%".
        String percent = (brightness * 100) / mAdjustBrightBar.getMax() + "%";
        mCurrentBrightnessView.setText(getString(
                R.string.settings_device_visible_light_brightness_hint, percent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_visible_light_brightness);
        ButterKnife.bind(this);
        connectToCoreService();

        setupUIs();

        // Stays canceled unless performSave succeeds and replaces this result.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCoreServiceConnected(ICoreService bioIdService) {
        if (null != bioIdService) {
            bioIdService.setVisibleLightBrightness(mAdjustBrightBar.getProgress());
        }
    }

    @Override
    public void onPause() {
        // Clears queued brightness messages so none are applied after the light is forced off
        // below.
        mHandler.removeMessages(0);

        ICoreService service = getCoreService();
        if (null != service) {
            service.forceLightOff();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        disconnectFromCoreService();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user and programmatic changes alike, because fromUser is ignored. Each step
        // queues its own message, so one drag sends many values.
        updateVisibleLightBrightnessView(progress);
        Message msg = mHandler.obtainMessage(0, progress, 0);
        msg.sendToTarget();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_visible_light_brightness, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides save without edit permission; performSave still checks permission on its own.
        menu.findItem(R.id.action_save).setVisible(isEditable());
        return true;
    }
}
