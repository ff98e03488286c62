/*
 * Edits two times, one for powering the device on and one for powering it off, each with its own
 * switch. The two alarms are loaded as one list under a single storage key and padded to two
 * entries. That list is shared by the switches and the time rows, with index 0 as the on time and
 * index 1 as the off time. Every switch change or picked time edits the list in place, then save
 * stores it and hands the schedule to ScheduledPowerOnOffManager.
 */
package com.quanetia.android.module.settings.activity.device;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.Alarm;
import com.quanetia.android.common.utils.ScheduledPowerOnOffManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduled power on and off: each time can be switched on or off and set. The first stored alarm
 * is the power-on time and the second the power-off time, as ScheduledPowerOnOffManager reads them.
 */
public class SettingsScheduledPowerOnOffActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener {
    /**
     * Storage key under which both alarms are kept as one list.
     */
    private static final String ALARMS = "scheduled_power_on_off";

    private SwitchRowView mPowerOnView;
    private ArrowRowView mPowerOnTimeView;
    private SwitchRowView mPowerOffView;
    private ArrowRowView mPowerOffTimeView;
    private List<Alarm> mAlarms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_scheduled_power_on_off);
        mPowerOnView = (SwitchRowView) findViewById(R.id.power_on);
        mPowerOnTimeView = (ArrowRowView) findViewById(R.id.power_on_time);
        mPowerOffView = (SwitchRowView) findViewById(R.id.power_off);
        mPowerOffTimeView = (ArrowRowView) findViewById(R.id.power_off_time);

        mAlarms = Alarm.getAlarms(this, ALARMS, null);
        // Nothing stored yet: power on at 08:00 and off at 20:00, both off.
        while (mAlarms.size() < 2) {
            Alarm alarm = new Alarm();
            alarm.hour = mAlarms.isEmpty() ? 8 : 20;
            mAlarms.add(alarm);
        }
        mPowerOnView.setChecked(mAlarms.get(0).enabled, false);
        mPowerOffView.setChecked(mAlarms.get(1).enabled, false);
        updateTimeViews();

        // Listeners are attached after the switches get their stored state, so restoring them does
        // not call save.
        mPowerOnView.setOnCheckedChangeListener(this);
        mPowerOffView.setOnCheckedChangeListener(this);
        mPowerOnTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(mAlarms.get(0));
            }
        });
        mPowerOffTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(mAlarms.get(1));
            }
        });
    }

    private void updateTimeViews() {
        // Zero-padded, so hour 8 with 0 minutes shows as 08:00.
        mPowerOnTimeView.setValue(String.format("%02d:%02d", mAlarms.get(0).hour, mAlarms.get(0).minutes));
        mPowerOffTimeView.setValue(String.format("%02d:%02d", mAlarms.get(1).hour, mAlarms.get(1).minutes));
    }

    /**
     * The alarm is one of the objects in mAlarms, so the callback's edits change the list that
     * save writes.
     */
    private void pickTime(final Alarm alarm) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setAlarm(alarm);
        fragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                alarm.hour = hourOfDay;
                alarm.minutes = minute;
                save();
                updateTimeViews();
            }
        });
        fragment.show(getFragmentManager(), "time");
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Any id other than power_on updates the off alarm at index 1.
        mAlarms.get(view.getId() == R.id.power_on ? 0 : 1).enabled = isChecked;
        save();
    }

    /**
     * Stores both times and schedules the next power on and off from them.
     */
    private void save() {
        // A new list is passed, so setAlarms does not get mAlarms itself.
        Alarm.setAlarms(this, ALARMS, new ArrayList<>(mAlarms));
        ScheduledPowerOnOffManager.set(this, true);
    }
}
