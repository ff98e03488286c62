/*
 * Keeps one Joda formatter, falling back to the pattern yyyy-MM-dd HH:mm:ss when the given pattern
 * is null, empty or rejected. It parses text into Date or java.util.Date through Date.parse, so
 * empty text yields the current time, and formats Date, millis or java.util.Date through
 * Date.toString.
 */
package com.quanetia.android.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class SimpleDateFormat {

    private static final String DEFAULT_DATE_TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    private DateTimeFormatter mFormatter;

    /**
     * Builds a new formatter on each call.
     */
    private DateTimeFormatter asDefault() {
        return DateTimeFormat.forPattern(DEFAULT_DATE_TIME_FORMATTER);
    }

    static {
        loadFastDateTimeZoneProvider();
    }

    public SimpleDateFormat() {
        mFormatter = asDefault();
    }

    public SimpleDateFormat(String formatter) {
        if(TextUtils.isEmpty(formatter)) {
            mFormatter = asDefault();
            return;
        }

        try {
            mFormatter = DateTimeFormat.forPattern(formatter);
        } catch (IllegalArgumentException e) {
            mFormatter = asDefault();
        }
    }

    public SimpleDateFormat(String formatter, Locale language) {
        // Only nulls are checked here; an empty pattern makes forPattern throw, and the catch
        // below then uses the default, which also drops the locale.
        if(null == formatter || null == language) {
            mFormatter = asDefault();
            return;
        }

        try {
            mFormatter = DateTimeFormat.forPattern(formatter).withLocale(language);
        } catch (IllegalArgumentException e) {
            mFormatter = asDefault();
        }
    }


    public static void loadFastDateTimeZoneProvider() {
        System.setProperty("org.joda.time.DateTimeZone.Provider", FastDateTimeZoneProvider.FAST_DATE_TIME_PROVIDER);
    }

    public void setTimeZone(java.util.TimeZone timeZone) {
        // withZone returns a new formatter, so the field is replaced while pattern and locale
        // carry over.
        mFormatter = mFormatter.withZone(DateTimeZone.forTimeZone(timeZone));
    }

    public Date parse(String date) throws ParseException {
        return Date.parse(date, mFormatter);
    }

    public java.util.Date parse2(String date) throws ParseException {
        Date d =Date.parse(date, mFormatter);

        // Only the instant is kept; java.util.Date holds no zone.
        return  new java.util.Date(d.getTime());
    }

    public String format(Date date) {
        return date.toString(mFormatter);
    }

    public String format(long datetime) {
        Date date = new Date(datetime);
        return date.toString(mFormatter);
    }

    public String format(java.util.Date source) {
        Date date = new Date(source.getTime());
        return date.toString(mFormatter);
    }

}
