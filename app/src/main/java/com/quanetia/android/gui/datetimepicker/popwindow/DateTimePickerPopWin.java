/*
 * Builds a bottom popup from five NumberPicker wheels made in code, each seeded from one reading
 * of the clock in the constructor. Changing the year or month wheel resizes the day wheel. OK
 * reads all five wheels, formats them, calls the listener and closes the popup; Cancel only closes
 * it. Instances come only from Builder.build(), and showPopWin() places the popup over an
 * activity's window.
 */
package com.quanetia.android.gui.datetimepicker.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.quanetia.android.gui.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A popup at the bottom of the screen with wheels for year, month, day, hour and minute. OK hands
 * the picked moment to the listener (month counted from 1) with its text "yyyy-MM-dd HH:mm".
 */
public class DateTimePickerPopWin extends PopupWindow {
    /**
     * Year wheel bounds, both ends included.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    public interface OnDateTimePickedListener {
        void onDatePickCompleted(int year, int month, int day, int hour, int minute, String dateDesc);
    }

    /**
     * Holds the context and listener until build(); with a null listener OK just closes the popup.
     */
    public static class Builder {
        private final Context context;
        private final OnDateTimePickedListener listener;

        public Builder(Context context, OnDateTimePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public DateTimePickerPopWin build() {
            return new DateTimePickerPopWin(this);
        }
    }

    private final OnDateTimePickedListener mListener;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;

    private DateTimePickerPopWin(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        mListener = builder.listener;
        // Calendar months count from 0, hence the + 1 for the month wheel.
        Calendar now = Calendar.getInstance();

        mYearPicker = picker(context, MIN_YEAR, MAX_YEAR, now.get(Calendar.YEAR));
        mMonthPicker = picker(context, 1, 12, now.get(Calendar.MONTH) + 1);
        // The day wheel first spans the current month, e.g. 1 to 30 in April; updateDays() resizes
        // it later.
        mDayPicker = picker(context, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        mHourPicker = picker(context, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        mMinutePicker = picker(context, 0, 59, now.get(Calendar.MINUTE));
        // Shared by the year and month wheels: the year matters too, because February has 29 days
        // in a leap year and 28 otherwise.
        NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mYearPicker.setOnValueChangedListener(monthListener);
        mMonthPicker.setOnValueChangedListener(monthListener);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker}) {
            wheels.addView(picker);
        }

        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 each splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.gui_dialog_background);
        content.addView(buttons);
        content.addView(wheels);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // popup closes it; the transparent drawable lets the content's own background show.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /**
     * Finds the length of the chosen month, e.g. year 2023 and wheel month 2 give Calendar month 1
     * and a maximum of 28. clear() drops the time fields, and day 1 keeps the date inside that
     * month. If the shown day is above the new maximum, NumberPicker lowers it to the maximum.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        mDayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void pick() {
        int year = mYearPicker.getValue();
        int month = mMonthPicker.getValue();
        int day = mDayPicker.getValue();
        int hour = mHourPicker.getValue();
        int minute = mMinutePicker.getValue();
        if (mListener != null) {
            // Locale.US keeps the digits ASCII whatever the device language, e.g. 2024-03-05
            // 09:07; the listener runs before dismiss().
            mListener.onDatePickCompleted(year, month, day, hour, minute,
                    String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute));
        }
        dismiss();
    }

    /**
     * A null activity shows nothing; the decor view supplies the window token, and Gravity.BOTTOM
     * with zero offsets puts the popup on the bottom edge.
     */
    public void showPopWin(Activity activity) {
        if (activity != null) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
