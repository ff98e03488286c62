/*
 * Shows the current time, date and am/pm text in three TextViews from a bundled layout. The format
 * patterns come from XML attributes and are picked by the device's 12/24-hour setting. While
 * attached, it listens for time-tick, time-set and time-zone broadcasts and for changes under
 * system settings. Broadcasts post one coalesced message 0, which mHandler acts on only when the
 * view is attached and resumed; settings changes re-pick the formats and refresh at once. The
 * am/pm view is always hidden here.
 */
package com.quanetia.android.gui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;

import java.util.Calendar;
import java.util.TimeZone;

public class HorizontalTextClock extends LinearLayout {
    /**
     * These are looked up in onFinishInflate and are null until then, which is why onTimeChanged
     * checks each one.
     */
    private TextView             mTimeClockView, mDateClockView, mAmpmView;
    /**
     * The active patterns, picked by chooseFormat from the 12- and 24-hour pairs below.
     */
    private CharSequence         mTimeFormat, mDateFormat, mAmpmFormat;
    private CharSequence         mTimeFormat12, mTimeFormat24;
    private CharSequence         mDateFormat12, mDateFormat24;
    private CharSequence         mAmpmFormat12, mAmpmFormat24;
    private boolean              mShowDate;

    private Calendar             mTime;
    /**
     * pause clears this and resume sets it. While it is false, mHandler swallows message 0 and the
     * text stops updating until resume posts a fresh one.
     */
    private boolean              mResumed = true;
    /**
     * Tracks whether the receiver and observer are registered, so repeated attach or detach calls
     * register or unregister only once.
     */
    private boolean              mAttached;
    private String               mTimeZone = null;
    private ContentObserver      mFormatChangeObserver;

    /**
     * Message 0 is the only refresh request. Every sender checks hasMessages(0) first, so a burst
     * of broadcasts queues at most one refresh.
     */
    private Handler              mHandler = new Handler() {
                                     @Override
                                     public void handleMessage(Message m) {
                                         if (m.what == 0) {
                                             if (mAttached && mResumed) {
                                                 onTimeChanged();
                                             }
                                         }
                                     }
                                 };

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
                                           @Override
                                           public void onReceive(Context context,
                                                   Intent intent) {
                                               // A zone change rebuilds mTime even while the
                                               // clock is not VISIBLE; only the refresh is
                                               // skipped then.
                                               if (mTimeZone == null
                                                       && Intent.ACTION_TIMEZONE_CHANGED
                                                               .equals(intent
                                                                       .getAction())) {
                                                   // The broadcast's zone is used only while mTimeZone
                                                   // is null. onAttachedToWindow later rebuilds mTime
                                                   // from mTimeZone again.
                                                   String tz = intent
                                                           .getStringExtra("time-zone");
                                                   createTime(tz);
                                               }
                                               if (getVisibility()!=View.VISIBLE)
                                            	   return ;
                                               if (null == mHandler)
                                                   return;
                                               if (!mHandler.hasMessages(0))
                                                   mHandler.obtainMessage(0)
                                                           .sendToTarget();
                                           }
                                       };

    /**
     * Lets a missing attribute for one clock mode fall back to the other mode's pattern.
     */
    private static CharSequence firstNonNull(CharSequence a, CharSequence b) {
        return a != null ? a : b;
    }

    public HorizontalTextClock(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextClockStyle);
        mTimeFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_timeFormat12Hour);
        mTimeFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_timeFormat24Hour);
        mDateFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_dateFormat12Hour);
        mDateFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_dateFormat24Hour);
        mAmpmFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_ampmFormat12Hour);
        mAmpmFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_ampmFormat24Hour);
        // The date line is shown by default when the attribute is absent.
        mShowDate = styledAttrs.getBoolean(R.styleable.SimpleTextClockStyle_showDate, true);
        styledAttrs.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.horizontal_text_clock, this);

        // init runs before onFinishInflate, whose call to onTimeChanged reads mTime and the chosen
        // formats.
        init();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        mTimeClockView = (TextView)findViewById(R.id.timeClock);
        mDateClockView = (TextView)findViewById(R.id.dateClock);
        mAmpmView = (TextView)findViewById(R.id.ampm);
        // onTimeChanged still formats the am/pm text, but this clock never displays it.
        mAmpmView.setVisibility(View.GONE);
        if(!mShowDate){
        	mDateClockView.setVisibility(View.GONE);
        }
        onTimeChanged();
    }

    private void init() {
        createTime(mTimeZone);
        chooseFormat();
    }

    private void createTime(String tz) {
        if (tz != null) {
            mTime = Calendar.getInstance(TimeZone.getTimeZone(tz));
        } else {
            mTime = Calendar.getInstance();
        }
    }

    private boolean is24HourModeEnabled() {
        return DateFormat.is24HourFormat(getContext());
    }

    private void chooseFormat() {
        final boolean format24Requested = is24HourModeEnabled();

        if (format24Requested) {
            // Example: on a 24-hour device where only timeFormat12Hour was set in XML, mTimeFormat
            // becomes that 12-hour pattern.
            mTimeFormat = firstNonNull(mTimeFormat24, mTimeFormat12);
            mDateFormat = firstNonNull(mDateFormat24, mDateFormat12);
            mAmpmFormat = firstNonNull(mAmpmFormat24, mAmpmFormat12);
        } else {
            mTimeFormat = firstNonNull(mTimeFormat12, mTimeFormat24);
            mDateFormat = firstNonNull(mDateFormat12, mDateFormat24);
            mAmpmFormat = firstNonNull(mAmpmFormat12, mAmpmFormat24);
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            registerReceiver();
            registerObserver();
            // mTime is rebuilt on every attach; with a null zone, createTime uses Calendar's
            // default zone.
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

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Passing the view's handler makes onReceive run on that handler's thread.
        // ACTION_TIME_TICK arrives once a minute.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void registerObserver(){
        // The observer is created once and reused on later attaches. It watches the whole settings
        // tree, descendants included, so any system setting change re-picks the formats and
        // redraws.
        if(this.isAttachedToWindow()){
            if (mFormatChangeObserver == null) {
                mFormatChangeObserver = new FormatChangeObserver(getHandler());
            }
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        }
    }

    private void unregisterReceiver() {
        if (null != mHandler) {
            // Dropping any queued message 0 stops a refresh from running after detach.
            mHandler.removeMessages(0);
        }
        getContext().unregisterReceiver(mIntentReceiver);
    }

    private void unregisterObserver() {
        if (mFormatChangeObserver != null) {
            getContext().getContentResolver()
                    .unregisterContentObserver(mFormatChangeObserver);
        }
    }

    private void onTimeChanged() {
        // Each refresh stamps mTime with the current wall-clock time rather than the broadcast's
        // time, so a delayed message still shows the right value.
        mTime.setTimeInMillis(System.currentTimeMillis());
        if(null != mTimeClockView){
            mTimeClockView.setText(DateFormat.format(mTimeFormat, mTime));
        }
        if(null != mDateClockView){
            mDateClockView.setText(DateFormat.format(mDateFormat, mTime));
        }
        if(null != mAmpmView){
            mAmpmView.setText(DateFormat.format(mAmpmFormat, mTime));
        }
    }
    public void resume() {
        mResumed = true;
        // Posts a refresh at once, so text left stale during the pause updates without waiting for
        // the next tick. It is skipped if a refresh is already queued.
        if (null != mHandler && !mHandler.hasMessages(0)) {
            mHandler.obtainMessage(0).sendToTarget();
        }
    }
    public void pause() {
        mResumed = false;
    }

    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Formats are re-picked before refreshing so a 12/24-hour switch shows immediately;
            // this path ignores mResumed and visibility.
            chooseFormat();
            onTimeChanged();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            chooseFormat();
            onTimeChanged();
        }
    }
}
