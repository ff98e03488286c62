/*
 * Formats and parses dates through a Joda-Time DateTimeFormatter, converting between the package's
 * Date type, java.util.Date and epoch milliseconds. The static initializer points Joda at
 * FastDateTimeZoneProvider before any instance exists. Each constructor falls back to the pattern
 * "yyyy-MM-dd HH:mm:ss" when the pattern is missing or rejected, and setTimeZone swaps in a zoned
 * copy of the formatter.
 */
package com.quanetia.android.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Date formatter backed by a Joda-Time {@link DateTimeFormatter}.
 *
 *
 */
public final class SimpleDateFormat {
    /**
     * Never null once a constructor returns, because every branch assigns it.
     */
    private DateTimeFormatter mFormatter;
    private static final String DEFAULT_DATE_TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    static {
        // Runs once when the class loads. Joda reads this provider property when it first sets up
        // its zone provider, so the property has to be set before then.
        loadFastDateTimeZoneProvider();
    }

    public SimpleDateFormat() {
        mFormatter = asDefault();
    }

    public SimpleDateFormat(@Nullable String pattern) {
        // Null or "" both give the default pattern, and an invalid pattern is caught below.
        if (TextUtils.isEmpty(pattern))
            mFormatter = asDefault();
        else {
            try {
                // DateTimeFormat#forPattern() is not compatible with java.text.SimpleDateFormat.
                // Please check DateTimeFormat#forPattern()
                mFormatter = DateTimeFormat.forPattern(pattern);
            } catch (IllegalArgumentException e) {
                mFormatter = asDefault();
            }

        }
    }

    public SimpleDateFormat(String pattern, Locale locale) {
        // Only null is checked here; an empty pattern reaches forPattern, whose
        // IllegalArgumentException also leads to the default.
        if ((pattern == null) || (locale == null))
            mFormatter = asDefault();
        else {
            try {
                mFormatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
            } catch (IllegalArgumentException e) {
                mFormatter = asDefault();
            }
        }
    }

    private DateTimeFormatter asDefault() {
        return DateTimeFormat.forPattern(DEFAULT_DATE_TIME_FORMATTER);
    }

    public static void loadFastDateTimeZoneProvider() {
        System.setProperty(FastDateTimeZoneProvider.JODA_TIME_PROVIDER,
                FastDateTimeZoneProvider.FAST_DATE_TIME_PROVIDER);
    }

    public void setTimeZone(TimeZone timeZone) {
        // Joda formatters are immutable, so withZone returns a new one that replaces the field.
        mFormatter = mFormatter.withZone(DateTimeZone.forTimeZone(timeZone));
    }

    public Date parse(String text) throws ParseException {
        return Date.parse(text, mFormatter);
    }

    public java.util.Date parse2(String text) throws ParseException {
        Date date = Date.parse(text, mFormatter);
        // A null result from Date.parse passes through; otherwise the value is carried over as
        // epoch milliseconds.
        if (date == null)
            return null;
        else
            return new java.util.Date(date.getTime());
    }

    public String format(Date date) {
        if (date == null)
            return null;
        else
            return date.toString(mFormatter);
    }

    public String format(long dateTimeMillis) {
        return new Date(dateTimeMillis).toString(mFormatter);
    }

    public String format(java.util.Date date) {
        return new Date(date.getTime()).toString(mFormatter);
    }
}
