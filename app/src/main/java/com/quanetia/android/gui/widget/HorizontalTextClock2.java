/*
 * Shows the current time, date and am/pm text in three TextViews inflated from its own layout,
 * using XML-supplied patterns chosen by the device's 12/24-hour setting. Unlike the first
 * horizontal clock, the am/pm view is left as the layout defines it. While attached, time and
 * time-zone broadcasts post a single message 0 that refreshes only when attached and resumed.
 * Changes under system settings re-pick the formats and refresh directly. pause and resume gate
 * only the broadcast-driven refreshes.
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

public class HorizontalTextClock2 extends LinearLayout {
    /**
     * These stay null until onFinishInflate finds them; onTimeChanged tolerates that by checking
     * each one.
     */
    private TextView             mTimeClockView, mDateClockView, mAmpmView;
    /**
     * The patterns in use, copied by chooseFormat from whichever mode pair applies.
     */
    private CharSequence         mTimeFormat, mDateFormat, mAmpmFormat;

    private CharSequence         mTimeFormat12, mTimeFormat24;
    private CharSequence         mDateFormat12, mDateFormat24;
    private CharSequence         mAmpmFormat12, mAmpmFormat24;
    private boolean              mShowDate;

    private Calendar             mTime;
    /**
     * When false, handleMessage drops message 0, so the minute updates stop until resume posts a
     * new refresh.
     */
    private boolean              mResumed = true;
    /**
     * Guards registration so each attach registers the receiver and observer once, and each detach
     * removes them once.
     */
    private boolean              mAttached;
    private String               mTimeZone = null;
    private ContentObserver      mFormatChangeObserver;

    /**
     * Message 0 means "refresh now". Posting is skipped while one is pending, so several
     * broadcasts in a row cause at most one redraw.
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
                                                   // Used only while no fixed zone is set; the next
                                                   // attach replaces this Calendar with one built from
                                                   // mTimeZone.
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
     * Example: a null 24-hour attribute with a non-null 12-hour one yields the 12-hour pattern.
     */
    private static CharSequence firstNonNull(CharSequence a, CharSequence b) {
        return a != null ? a : b;
    }

    public HorizontalTextClock2(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextClockStyle);
        mTimeFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_timeFormat12Hour);
        mTimeFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_timeFormat24Hour);
        mDateFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_dateFormat12Hour);
        mDateFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_dateFormat24Hour);
        mAmpmFormat12 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_ampmFormat12Hour);
        mAmpmFormat24 = styledAttrs.getText(R.styleable.SimpleTextClockStyle_ampmFormat24Hour);
        // Without the attribute, the date line is shown.
        mShowDate = styledAttrs.getBoolean(R.styleable.SimpleTextClockStyle_showDate, true);
        styledAttrs.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.horizontal_text_clock2, this);

        // This must precede onFinishInflate, because the onTimeChanged call there needs a non-null
        // mTime and the chosen patterns.
        init();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        mTimeClockView = (TextView)findViewById(R.id.timeClock);
        mDateClockView = (TextView)findViewById(R.id.dateClock);

        // Unlike the first horizontal clock, this view's visibility is not changed here, so the
        // am/pm text shows if the layout displays it.
        mAmpmView = (TextView)findViewById(R.id.ampm);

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
            // In 24-hour mode each 24-hour pattern wins and its 12-hour counterpart is only a
            // fallback; 12-hour mode reverses the preference.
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
            // With mTimeZone null, createTime falls back to Calendar's default zone, so each
            // attach follows the current device zone.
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

        // Delivery goes through the view's handler. ACTION_TIME_TICK fires every minute, and the
        // other two actions fire when the clock or zone is changed.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void registerObserver(){
        // The observer is built on first use and kept for later attaches. With
        // notifyForDescendants true, any change under system settings triggers it, not only the
        // hour-format setting.
        if(this.isAttachedToWindow()){
            if (mFormatChangeObserver == null) {
                mFormatChangeObserver = new FormatChangeObserver(getHandler());
            }
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        }
    }

    private void unregisterReceiver() {
        // Removing a queued message 0 prevents a refresh after the view has been detached.
        if (null != mHandler) {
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
        // The displayed instant is always the time of this call, not the time a broadcast was
        // sent.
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
        // Forces an immediate redraw after a pause unless a refresh is already pending.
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
            // This refresh runs even while paused or invisible, since it does not go through
            // mHandler.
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
