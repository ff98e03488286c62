/*
 * Shows the device clock and lets the user either keep automatic time on or set the date and time
 * by hand. onCreate restores the saved switch state, then updateViews locks or unlocks the date
 * and time rows and shows the current time. Switching saves the choice and starts or stops
 * automatic time through RtcClock. Picking a date or time writes the new clock through RtcClock
 * and refreshes the rows.
 */
package com.quanetia.android.module.settings.activity.device;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

import java.util.Calendar;

/**
 * Date and time of the device: automatic time from the network, or a date and a time set by hand.
 */
public class SettingsDateTimeActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    SwitchRowView mAutoTimeView;
    ArrowRowView mDateView;
    ArrowRowView mTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_date_time);
        // The row views are used from here on, so binding has to come first.
        ButterKnife.bind(this);

        mAutoTimeView.setChecked(SettingManager.getDefault().getProperty(this, SettingManager.AUTO_TIME,
                SettingManager.DEFAULT_AUTO_TIME));
        // The listener is attached after the stored state is applied, so restoring the switch does
        // not save it again or restart automatic time.
        mAutoTimeView.setOnCheckedChangeListener(this);
        updateViews();
    }

    /**
     * Rows are editable only with automatic time off. The shown values are one snapshot of the
     * clock, formatted with the device's locale and 12/24-hour setting, and they change only when
     * this method runs again.
     */
    private void updateViews() {
        boolean autoTime = mAutoTimeView.getChecked();
        mDateView.setEditable(!autoTime);
        mTimeView.setEditable(!autoTime);

        long now = System.currentTimeMillis();
        mDateView.setValue(DateFormat.getDateFormat(this).format(now));
        mTimeView.setValue(DateFormat.getTimeFormat(this).format(now));
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        SettingManager.getDefault().setProperty(this, SettingManager.AUTO_TIME, isChecked);
        if (isChecked) {
            RtcClock.getInstance().startAutoTime(this);
        } else {
            RtcClock.getInstance().cancelAutoTime();
        }
        updateViews();
    }

    public void onClick(View view) {
        // The clock is set by hand only while automatic time is off.
        if (mAutoTimeView.getChecked()) {
            return;
        }
        Calendar c = Calendar.getInstance();
        if (view.getId() == R.id.date) {
            new DatePickerDialog(this, R.style.ZKDialog, this, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view.getId() == R.id.time) {
            TimePickerFragment fragment = new TimePickerFragment();
            fragment.setOnTimeSetListener(this);
            fragment.show(getFragmentManager(), "time");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Only the date changes and the time of day stays at now, so at 14:30:15, picking 2 March
        // gives 2 March 14:30:15. Months count from 0 in both the picker and Calendar, so the
        // value passes straight through.
        c.set(year, month, dayOfMonth);
        RtcClock.getInstance().setCurrentTimeMillis(this, c.getTimeInMillis());
        updateViews();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed but milliseconds keep their current value: at 09:12:47.300, picking
        // 18:05 gives 18:05:00.300 today.
        c.set(Calendar.SECOND, 0);
        RtcClock.getInstance().setCurrentTimeMillis(this, c.getTimeInMillis());
        updateViews();
    }
}
