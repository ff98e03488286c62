/*
 * Picker screen for the daily advertisement time window. Two 24-hour TimePickers show the stored
 * start and end, and the save menu item writes them back as minutes since midnight. onCreate sets
 * RESULT_CANCELED, so leaving without saving reports a cancel. A successful save sets RESULT_OK
 * and finishes, which tells AdvertiseSettingsActivity to refresh. Picker values are kept across
 * recreation through onSaveInstanceState.
 */
package com.quanetia.android.module.advertise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.module.advertise.R;

public class AdvertiseTimePeriodActivity extends ZKBioIdActivity {
    /**
     * Bundle keys that carry the unsaved start and end minutes across recreation.
     */
    private static final String EXTRA_KEY_START_DATE = "extra_key_startDate";
    private static final String EXTRA_KEY_END_DATE = "extra_key_endDate";

    @BindView(R.id.tp_start)
    TimePicker mStartTime;

    @BindView(R.id.tp_end)
    TimePicker mEndTime;

    /**
     * Without edit rights, this shows the permission message and refuses to save. Otherwise it
     * stores hour * 60 + minute, so 22:15 is stored as 1335.
     */
    private boolean performSave() {
        if (!isEditable()) {
            showNoPermission();
            return false;
        }
        int startTime = mStartTime.getCurrentHour() * 60 + mStartTime.getCurrentMinute();
        int endTime = mEndTime.getCurrentHour() * 60 + mEndTime.getCurrentMinute();
        SettingManager.getDefault().setAdvertiseTimePeriod(this, startTime, endTime);
        return true;
    }

    /**
     * The toolbar may be absent, in which case the save listener is not attached.
     */
    private void initViews() {
        Toolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }

        mStartTime.setIs24HourView(true);
        mEndTime.setIs24HourView(true);
    }

    private void initData(Bundle savedInstanceState) {
        int[] timePeriods;
        // Saved instance values take priority over stored settings, so edits survive recreation.
        // Both keys must be present; otherwise the stored window is used.
        if (null != savedInstanceState &&
                savedInstanceState.containsKey(EXTRA_KEY_START_DATE) &&
                savedInstanceState.containsKey(EXTRA_KEY_END_DATE)) {
            timePeriods = new int[2];
            timePeriods[0] = savedInstanceState.getInt(EXTRA_KEY_START_DATE);
            timePeriods[1] = savedInstanceState.getInt(EXTRA_KEY_END_DATE);
        } else {
            timePeriods = SettingManager.getDefault().getAdvertiseTimePeriod(this);
        }
        // Splits minutes back into hour and minute, so 1335 becomes 22 and 15.
        mStartTime.setCurrentHour(timePeriods[0] / 60);
        mStartTime.setCurrentMinute(timePeriods[0] % 60);
        mEndTime.setCurrentHour(timePeriods[1] / 60);
        mEndTime.setCurrentMinute(timePeriods[1] % 60);
    }

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            // Only a successful save returns RESULT_OK and closes the screen. Without permission,
            // the screen stays open and false is returned.
            if (R.id.action_save == id) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_activity_time_period);
        ButterKnife.bind(this);
        initViews();
        initData(savedInstanceState);
        // Set after setup, so the result is a cancel unless a save replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_period, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        // The save item is hidden for users without edit rights; performSave checks the same
        // rights again.
        item.setVisible(isEditable());
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same encoding as performSave and is kept in the bundle for initData to read.
        int startTime = mStartTime.getCurrentHour() * 60 + mStartTime.getCurrentMinute();
        int endTime = mEndTime.getCurrentHour() * 60 + mEndTime.getCurrentMinute();
        outState.putInt(EXTRA_KEY_START_DATE, startTime);
        outState.putInt(EXTRA_KEY_END_DATE, endTime);
    }
}
