/*
 * Wraps a Joda DateTime behind an API that counts months from 0, as java.util.Calendar does, while
 * every other field keeps Joda's numbering. The held value is filled lazily: each accessor and
 * mutator first sets an unset mDateTime to the current instant, so an instance made by the private
 * constructor reads as the moment it is first touched. parse sets the value from text, the getters
 * and toString read it out, and plusMonths and withTime swap in a new Joda instance because
 * DateTime is immutable. Loading the class points Joda at FastDateTimeZoneProvider.
 */
package com.quanetia.android.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public final class Date {

    /**
     * Null only between the private constructor and the first accessor call; every public
     * constructor sets it.
     */
    private DateTime mDateTime;

    static {
        // Set at class load so the property is present before a Date creates its first Joda
        // DateTime, which resolves the default zone.
        loadFastDateTimeZoneProvider();
    }

    public Date() {
        mDateTime = new DateTime();
    }

    public Date(long theMillisecond) {
        mDateTime = new DateTime(theMillisecond);
    }

    public Date(int year, int monthOfYear, int dayOfMonth,
                int hourOfDay, int minuteOfHour, int secondOfMinute) {
        // monthOfYear is 0-based and shifted to Joda's 1-based month, so (2020, 0, 15, 9, 30, 0)
        // becomes 15 January 2020 09:30:00 in the default zone; a month outside 0..11 makes Joda
        // throw.
        mDateTime = new DateTime(year, monthOfYear + 1, dayOfMonth,
                hourOfDay, minuteOfHour, secondOfMinute);
    }

    // Leaves the date time unset so that the caller can assign it.
    private Date(String unused) {
    }

    public static void loadFastDateTimeZoneProvider() {
        // Tells Joda, through its provider system property, to instantiate
        // FastDateTimeZoneProvider by class name for zone lookups.
        System.setProperty(FastDateTimeZoneProvider.JODA_TIME_PROVIDER, FastDateTimeZoneProvider.FAST_DATE_TIME_PROVIDER);
    }

    public long getTime() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getMillis();
    }

    public java.util.Date getJavaDate() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return new java.util.Date(mDateTime.getMillis());
    }

    public int getEra() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getEra();
    }

    public int getCenturyOfEra() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getCenturyOfEra();
    }

    public int getYearOfEra() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getYearOfEra();
    }

    public int getYearOfCentury() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getYearOfCentury();
    }

    public int getYear() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getYear();
    }

    public int getWeekyear() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getWeekyear();
    }

    public int getMonthOfYear() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        // Shifted back to 0-based to match the constructor, so January reads as 0 and December as
        // 11.
        return mDateTime.getMonthOfYear() - 1;
    }

    public int getWeekOfWeekyear() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getWeekOfWeekyear();
    }

    public int getDayOfYear() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getDayOfYear();
    }

    public int getDayOfMonth() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getDayOfMonth();
    }

    public int getDayOfWeek() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        // ISO numbering from Joda: Monday is 1 and Sunday is 7, unlike Calendar's DAY_OF_WEEK.
        return mDateTime.getDayOfWeek();
    }

    public int getHourOfDay() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getHourOfDay();
    }

    public int getMinuteOfDay() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getMinuteOfDay();
    }

    public int getMinuteOfHour() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getMinuteOfHour();
    }

    public int getSecondOfDay() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getSecondOfDay();
    }

    public int getSecondOfMinute() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getSecondOfMinute();
    }

    public int getMillisOfDay() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getMillisOfDay();
    }

    public int getMillisOfSecond() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.getMillisOfSecond();
    }

    public Calendar toCalendar(Locale locale) {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.toCalendar(locale);
    }

    public GregorianCalendar toGregorianCalendar() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.toGregorianCalendar();
    }

    /**
     * 本时间是否在指定时间之后
     * @param dateTime the {@link Date} to check against
     * @return true if this date is after the given one, false if it is not or the given one is null
     */
    public boolean after(Date dateTime) {
        // A null argument gives false here and in before, so after(null) and before(null) are both
        // false.
        if (dateTime == null) {
            return false;
        }
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        // Reads the other Date through getTime, which may set that instance's unset value to now.
        return mDateTime.isAfter(dateTime.getTime());
    }

    public boolean before(Date dateTime) {
        if (dateTime == null) {
            return false;
        }
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.isBefore(dateTime.getTime());
    }

    public static Date parse(String str, DateTimeFormatter formatter) throws ParseException {
        Date wrapper;

        if (TextUtils.isEmpty(str)) {
            // Null and empty input both fail at offset 0 before the formatter is consulted.
            throw new ParseException("Null date string", 0);
        }

        if (formatter == null) {
            // Without a formatter the text is not parsed at all and the result holds the current
            // time.
            return new Date();
        }

        // Uses the private constructor so mDateTime stays unset until the parsed value is
        // assigned.
        wrapper = new Date((String) null);
        try {
            wrapper.mDateTime = formatter.parseDateTime(str);
        } catch (IllegalArgumentException ex) {
            // Joda reports bad text with IllegalArgumentException; it is rethrown as
            // ParseException with offset 0 because the failing position is not carried over.
            throw new ParseException(ex.getMessage(), 0);
        }

        return wrapper;
    }

    public String toString(DateTimeFormatter formatter) {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.toString(formatter);
    }

    @Override
    public String toString() {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        return mDateTime.toString();
    }

    public void plusMonths(int monthsToAdd) {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        // Joda keeps the day valid for the target month: 31 January plus one month gives the last
        // day of February.
        mDateTime = mDateTime.plusMonths(monthsToAdd);
    }

    public void withTime(int hour, int minuteOfHour, int secondOfMinute, int millisOfSecond) {
        if (mDateTime == null) {
            mDateTime = new DateTime();
        }
        // Keeps the date and replaces the time fields; values outside their ranges make Joda
        // throw.
        mDateTime = mDateTime.withTime(hour, minuteOfHour, secondOfMinute, millisOfSecond);
    }
}
