/*
 * Compound widget that shows the current time in a DigitalTextView plus an AM/PM TextView, using
 * patterns from XML attributes. The constructor reads the four patterns, inflates the clock layout
 * into itself and builds the calendar. While attached, a broadcast receiver for minute ticks, time
 * and zone changes and a settings observer drive refreshes that all end in onTimeChanged, directly
 * or through message 0 on the handler. The handler refreshes only while attached and resumed, so
 * pause and resume let the host stop and restart updates.
 */
package com.quanetia.android.gui.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DigitalClock extends LinearLayout {
    private Calendar mTime;
    private DigitalTextView mTimeClockView;
    private TextView mAmpmView;
    /**
     * Never assigned elsewhere in this class, so it stays null: the calendar follows the default
     * zone and zone-change broadcasts rebuild it.
     */
    private String mTimeZone = null;

    /**
     * Makes attach and detach act only on a change, so receiver and observer are never registered
     * twice; the handler also ignores messages while this is false.
     */
    private boolean mAttached;
    private CharSequence mTimeFormat12;
    private CharSequence mTimeFormat24;
    private CharSequence mAmpmFormat12;
    private CharSequence mAmpmFormat24;

    private CharSequence mTimeFormat;
    private CharSequence mAmpmFormat;
    private ContentObserver mFormatChangeObserver;
    /**
     * Cleared by pause and set by resume; while false, handler messages are dropped and ticks no
     * longer update the text.
     */
    private boolean mResumed = true;

    /**
     * Message 0 means refresh; the handler uses the constructing thread's looper, which is the UI
     * thread for an inflated view, so onTimeChanged runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == 0 && mAttached && mResumed) {
                onTimeChanged();
            }
        }
    };

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A zone change rebuilds the calendar even while the clock is not visible; only the
            // refresh is skipped then.
            if (mTimeZone == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                String tz = intent.getStringExtra("time-zone");
                createTime(tz);
            }

            if (getVisibility() != View.VISIBLE) {
                return;
            }

            if (mHandler == null) {
                return;
            }

            // Posting only when no message 0 is pending collapses bursts of broadcasts into one
            // refresh.
            if (!mHandler.hasMessages(0)) {
                mHandler.obtainMessage(0).sendToTarget();
            }
        }
    };

    public DigitalClock(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any of the four patterns may be missing and read as null; chooseFormat then falls back
        // to the other one of its pair.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SimpleTextClockStyle);
        mTimeFormat12 = a.getText(R.styleable.SimpleTextClockStyle_timeFormat12Hour);
        mTimeFormat24 = a.getText(R.styleable.SimpleTextClockStyle_timeFormat24Hour);
        mAmpmFormat12 = a.getText(R.styleable.SimpleTextClockStyle_ampmFormat12Hour);
        mAmpmFormat24 = a.getText(R.styleable.SimpleTextClockStyle_ampmFormat24Hour);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.digital_clock, this);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate is called only when the clock itself comes from XML; otherwise these
        // stay null and onTimeChanged skips setting text.
        mTimeClockView = (DigitalTextView) findViewById(R.id.timeClock);
        mAmpmView = (TextView) findViewById(R.id.ampm);
        onTimeChanged();
    }

    private void init(Context context) {
        createTime(mTimeZone);
        chooseFormat();
    }

    private void createTime(String tz) {
        // TimeZone.getTimeZone maps an unknown id to GMT; null selects the device default zone.
        if (tz != null) {
            mTime = Calendar.getInstance(TimeZone.getTimeZone(tz));
        } else {
            mTime = Calendar.getInstance();
        }
    }

    private boolean is24HourModeEnabled() {
        return DateFormat.is24HourFormat(getContext());
    }

    /**
     * Picks the time and AM/PM formats according to the system's 24-hour setting,
     * falling back to the other format when the preferred one is not set.
     */
    private void chooseFormat() {
        // Example: with the system on 24-hour and only timeFormat12Hour set, mTimeFormat becomes
        // the 12-hour pattern.
        final boolean format24Requested = is24HourModeEnabled();

        if (format24Requested) {
            mTimeFormat = firstNonNull(mTimeFormat24, mTimeFormat12);
            mAmpmFormat = firstNonNull(mAmpmFormat24, mAmpmFormat12);
        } else {
            mTimeFormat = firstNonNull(mTimeFormat12, mTimeFormat24);
            mAmpmFormat = firstNonNull(mAmpmFormat12, mAmpmFormat24);
        }
    }

    /**
     * Any Settings.System change, including the 12/24-hour switch, re-picks the patterns and
     * redraws at once; both overloads do the same work.
     */
    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            chooseFormat();
            onTimeChanged();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            chooseFormat();
            onTimeChanged();
        }
    }

    /**
     * Rebuilds the calendar so a zone change missed while detached takes effect, then redraws now
     * instead of waiting for the next minute tick.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            registerReceiver();
            registerObserver();
            createTime(mTimeZone);
            onTimeChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            unregisterReceiver();
            unregisterObserver();
            mAttached = false;
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Passing the view's handler runs onReceive on its thread; ACTION_TIME_TICK arrives once
        // per minute.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void registerObserver() {
        // Watches the whole Settings.System tree with descendants; the observer is created once
        // and reused on later attachments.
        if (isAttachedToWindow()) {
            if (mFormatChangeObserver == null) {
                mFormatChangeObserver = new FormatChangeObserver(getHandler());
            }
            final ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        }
    }

    private void unregisterReceiver() {
        if (mHandler != null) {
            // Drops any pending refresh so none runs after detach.
            mHandler.removeMessages(0);
        }
        getContext().unregisterReceiver(mIntentReceiver);
    }

    private void unregisterObserver() {
        if (mFormatChangeObserver != null) {
            final ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(mFormatChangeObserver);
        }
    }

    private void onTimeChanged() {
        // Reuses one Calendar and only moves its instant, keeping the zone picked in createTime.
        mTime.setTimeInMillis(System.currentTimeMillis());
        if (mTimeClockView != null) {
            mTimeClockView.setText(DateFormat.format(mTimeFormat, mTime));
        }

        if (mAmpmView != null) {
            // A null or empty AM/PM pattern blanks this view, e.g. when neither ampm attribute is
            // set.
            mAmpmView.setText(TextUtils.isEmpty(mAmpmFormat) ? "" : DateFormat.format(mAmpmFormat, mTime));
        }
    }

    /**
     * Posts a refresh so the display catches up right away instead of at the next tick; it takes
     * effect only while attached.
     */
    public void resume() {
        mResumed = true;
        if (null != mHandler && !mHandler.hasMessages(0)) {
            mHandler.obtainMessage(0).sendToTarget();
        }
    }

    public void pause() {
        mResumed = false;
    }

    private static CharSequence firstNonNull(CharSequence value, CharSequence defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }
}
