/*
 * Inflates a layout of time, date and AM/PM text views and fills each with the current time,
 * formatted by a pattern chosen from the system 12/24-hour setting. If the preferred mode has no
 * pattern, the other mode's pattern is used. While the view is attached, a broadcast receiver for
 * tick, time and zone changes posts message 0 to a handler, which redraws only when attached and
 * resumed. A settings observer picks the patterns again and redraws. Attaching registers both and
 * refreshes the display; detaching unregisters them and drops pending refreshes.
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
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Digital clock showing time, date and AM/PM text, following the system
 * 12/24-hour setting.
 */

public class SimpleTextClock extends LinearLayout {

	/**
	 * Gates handler-driven refreshes; it starts true, so a clock that is never paused updates
	 * normally.
	 */
	private boolean mResumed = true;

	/**
	 * Reused calendar: onTimeChanged sets it to now before formatting, and createTime replaces it
	 * when the zone changes.
	 */
	private Calendar mTime;
	/**
	 * While null, the calendar uses the default zone and follows zone-change broadcasts.
	 */
	private String mTimeZone = null;

	private TextView mTimeClockView;
	private TextView mDateClockView;
	private TextView mAmpmView;

	/**
	 * Active patterns, set by chooseFormat from the 12/24 pairs read from XML attributes; either
	 * member of a pair may be null.
	 */
	private CharSequence mTimeFormat;
	private CharSequence mTimeFormat12;
	private CharSequence mTimeFormat24;

	private CharSequence mDateFormat;
	private CharSequence mDateFormat12;
	private CharSequence mDateFormat24;

	private CharSequence mAmpmFormat;
	private CharSequence mAmpmFormat12;
	private CharSequence mAmpmFormat24;

	/**
	 * Keeps the receiver and observer from being registered twice across repeated attach calls.
	 */
	private boolean mAttached;

	private boolean mShowDate = true;

	/**
	 * Message 0 is the only refresh request; it is dropped while detached or paused.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (m.what == 0x00) {
				if (mAttached && mResumed)
					onTimeChanged();
			}
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A fixed zone ignores the broadcast; otherwise the calendar is rebuilt in the zone
			// carried by the "time-zone" extra.
			if (mTimeZone == null
					&& Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				String tz = intent.getStringExtra("time-zone");
				createTime(tz);
			}
			// The zone is applied even when the clock is hidden, but a redraw is queued only when
			// it is visible.
			if (getVisibility() != View.VISIBLE) {
				return;
			}
			if (mHandler == null) {
				return;
			}
			// Coalesces bursts of broadcasts into one pending refresh.
			if (!mHandler.hasMessages(0)) {
				mHandler.obtainMessage(0).sendToTarget();
			}
		}
	};

	/**
	 * Prefers a; for example, in 24-hour mode with only timeFormat12 set, the 12-hour pattern is
	 * used.
	 */
	private static CharSequence firstNonNull(CharSequence a, CharSequence b) {
		return a == null ? b : a;
	}

	private ContentObserver mFormatChangeObserver;

	/**
	 * Reacts to any change under system settings, so toggling 12/24 hours reselects the patterns
	 * and redraws at once, even while paused.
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

	public SimpleTextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before init, because chooseFormat needs the pattern pairs.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleTextClockStyle);
		mTimeFormat12 = a
				.getText(R.styleable.SimpleTextClockStyle_timeFormat12Hour);
		mTimeFormat24 = a
				.getText(R.styleable.SimpleTextClockStyle_timeFormat24Hour);
		mDateFormat12 = a
				.getText(R.styleable.SimpleTextClockStyle_dateFormat12Hour);
		mDateFormat24 = a
				.getText(R.styleable.SimpleTextClockStyle_dateFormat24Hour);
		mAmpmFormat12 = a
				.getText(R.styleable.SimpleTextClockStyle_ampmFormat12Hour);
		mAmpmFormat24 = a
				.getText(R.styleable.SimpleTextClockStyle_ampmFormat24Hour);

		mShowDate = a.getBoolean(R.styleable.SimpleTextClockStyle_showDate,
				true);

		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		// The children are inflated into this layout and looked up later in onFinishInflate.
		inflater.inflate(R.layout.simple_text_clock, this);

		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeClockView = (TextView) findViewById(R.id.timeClock);
		mDateClockView = (TextView) findViewById(R.id.dateClock);
		mAmpmView = (TextView) findViewById(R.id.ampm);
		// GONE also frees the date view's space; the null check tolerates layouts without a date
		// view.
		if (!mShowDate && mDateClockView != null) {
			mDateClockView.setVisibility(View.GONE);
		}
		onTimeChanged();
	}

	private void init() {
		createTime(mTimeZone);
		chooseFormat();
	}

	private void createTime(String timeZone) {
		if (timeZone != null) {
			mTime = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		} else {
			mTime = Calendar.getInstance();
		}
	}

	private boolean is24HourModeEnabled() {
		return DateFormat.is24HourFormat(getContext());
	}

	/**
	 * For example, a 12-hour system setting with only the 24-hour date pattern set yields
	 * mDateFormat = mDateFormat24.
	 */
	private void chooseFormat() {
		if (is24HourModeEnabled()) {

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
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!mAttached) {
			mAttached = true;
			registerReceiver();
			registerObserver();
			// Rebuilds the calendar so that a zone change missed while detached takes effect.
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
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// Broadcasts are delivered on the view's handler thread.
		getContext().registerReceiver(mIntentReceiver, filter, null,
				getHandler());
	}

	private void registerObserver() {
		// The observer is created once and reused across attach cycles.
		if (!isAttachedToWindow()) {
			return;
		}
		if (mFormatChangeObserver == null) {
			mFormatChangeObserver = new FormatChangeObserver(getHandler());
		}
		final ContentResolver resolver = getContext().getContentResolver();
		// Descendant URIs are included, so a change to a single settings entry also notifies the
		// observer.
		resolver.registerContentObserver(Settings.System.CONTENT_URI, true,
				mFormatChangeObserver);
	}

	private void unregisterReceiver() {
		if (mHandler != null) {
			// Drops any queued refresh so that none runs after detach.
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

	/**
	 * Reads the wall clock on every call; each view is optional, and the date is skipped when
	 * showDate is false.
	 */
	private void onTimeChanged() {
		mTime.setTimeInMillis(System.currentTimeMillis());
		if (mTimeClockView != null) {
			mTimeClockView.setText(DateFormat.format(mTimeFormat, mTime));
		}
		if (mDateClockView != null && mShowDate) {
			mDateClockView.setText(DateFormat.format(mDateFormat, mTime));
		}
		if (mAmpmView != null) {
			mAmpmView.setText(DateFormat.format(mAmpmFormat, mTime));
		}
	}

	/**
	 * Posts an immediate refresh, unless one is already pending, so the display catches up without
	 * waiting for the next tick.
	 */
	public void resume() {
		mResumed = true;
		if (mHandler != null) {
			if (!mHandler.hasMessages(0)) {
				mHandler.obtainMessage(0).sendToTarget();
			}
		}
	}

	/**
	 * Stops only handler refreshes; the receiver and observer stay registered.
	 */
	public void pause() {
		mResumed = false;
	}
}
