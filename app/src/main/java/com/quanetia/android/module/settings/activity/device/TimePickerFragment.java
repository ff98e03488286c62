/*
 * Shows a TimePickerDialog preset to an alarm's hour and minute, or to the current time when no
 * alarm is set, in the device's 12- or 24-hour format. The chosen time goes to a listener that is
 * set directly or taken from the target fragment when the fragment attaches. setAlarm must be
 * called before the dialog is created to take effect.
 */
package com.quanetia.android.module.settings.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.quanetia.android.common.config.Alarm;
import com.quanetia.android.module.settings.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    private Alarm mAlarm;
    private TimePickerDialog.OnTimeSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        int hour;
        int minute;

        // Without an alarm, this falls back to the current local hour (0 to 23) and minute.
        if (null == mAlarm) {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            hour = mAlarm.hour;
            minute = mAlarm.minutes;
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.ZKDialog, mListener, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before onCreateDialog. A target fragment that implements the listener replaces any
        // listener set earlier through setOnTimeSetListener.
        if (this.getTargetFragment() instanceof TimePickerDialog.OnTimeSetListener) {
            setOnTimeSetListener(
                    (TimePickerDialog.OnTimeSetListener) this.getTargetFragment());
        }
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.mListener = listener;
    }

    public void setAlarm(Alarm alarm) {
        this.mAlarm = alarm;
    }
}
