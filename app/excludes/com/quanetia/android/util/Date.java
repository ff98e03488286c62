/*
 * Wraps a Joda DateTime whose months count from 0, shifting by one in the six-field constructor
 * and in getMonthOfYear. Loading the class first points Joda's zone-provider system property at
 * FastDateTimeZoneProvider's class name. Every accessor replaces a missing DateTime with the
 * current instant on first use. The static parse turns text into an instance, and SimpleDateFormat
 * reuses it and toString(DateTimeFormatter) for its parsing and formatting.
 */
package com.quanetia.android.util;

import android.text.TextUtils;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * 把{@link org.joda.time.DateTime}的相关函数作封装。<br>
 * 月份从0开始。
 */

public final class Date {

    static {
        // Runs once at class initialization, so the property is set before this class builds any
        // DateTime.
        loadFastDateTimeZoneProvider();
    }

    /**
     * Null only for instances from the private String constructor until a public method fills it.
     */
    private org.joda.time.DateTime mDateTime;

    public Date() {
        mDateTime = new DateTime();
    }

    public Date(long millis) {
        mDateTime = new DateTime(millis);
    }

    //year, monthOfYear(从0开始), dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute.
    public Date(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, int secondOfMinute) {
        // Adds one because Joda months run 1 to 12, so monthOfYear 0 in 2020 means January 2020;
        // out-of-range fields make Joda throw IllegalArgumentException.
        mDateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute);
    }

    // 仅供parse使用，不初始化mDateTime
    private Date(String invalid) {
    }

    public static void loadFastDateTimeZoneProvider() {
        // Sets the property for the whole JVM, replacing any earlier value; SimpleDateFormat sets
        // the same value.
        System.setProperty("org.joda.time.DateTimeZone.Provider", FastDateTimeZoneProvider.FAST_DATE_TIME_PROVIDER);
    }

    public long getTime() {
        // The first read of an empty instance captures now, and later reads return that same
        // instant.
        if(null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.getMillis();
    }

    public java.util.Date getJavaDate() {
        if(null == mDateTime)
            mDateTime = new DateTime();

        return new java.util.Date(mDateTime.getMillis());
    }

    public int getEra() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getEra();
    }

    public int getCenturyOfEra() {
        if(null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.getCenturyOfEra();
    }

    public int getYearOfEra() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getYearOfEra();
    }

    public int getYearOfCentury() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getYearOfCentury();
    }

    public int getYear() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getYear();
    }

    public int getWeekyear() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getWeekyear();
    }

    public int getMonthOfYear() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        // A March date gives Joda's 3, returned here as 2.
        return mDateTime.getMonthOfYear() - 1;//这里要-1，月份从0开始
    }

    public int getWeekOfWeekyear() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getWeekOfWeekyear();
    }

    public int getDayOfYear() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getDayOfYear();
    }

    public int getDayOfMonth() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getDayOfMonth();
    }

    public int getDayOfWeek() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        // Joda's ISO numbering, 1 for Monday through 7 for Sunday, not shifted like the month.
        return mDateTime.getDayOfWeek();
    }

    public int getHourOfDay() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getHourOfDay();
    }

    public int getMinuteOfDay() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getMinuteOfDay();
    }

    public int getMinuteOfHour() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getMinuteOfHour();
    }

    public int getSecondOfDay() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getSecondOfDay();
    }

    public int getSecondOfMinute() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getSecondOfMinute();
    }

    public int getMillisOfDay() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getMillisOfDay();
    }

    public int getMillisOfSecond() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.getMillisOfSecond();
    }

    public java.util.Calendar toCalendar(java.util.Locale locale) {
        if (null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.toCalendar(locale);
    }

    public java.util.GregorianCalendar toGregorianCalendar() {
        if (null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.toGregorianCalendar();
    }

    public boolean after(Date date) {
        // A null argument makes both after and before return false, as do equal millisecond
        // instants.
        if (null == date)
            return false;

        if (null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.isAfter(date.getTime());
    }

    public boolean before(Date date) {
        if (null == date)
            return false;

        if (null == mDateTime)
            mDateTime = new DateTime();

        return mDateTime.isBefore(date.getTime());
    }

    public static Date parse(String date, DateTimeFormatter formatter ) throws ParseException{
        // Empty text or no formatter gives the current time instead of an error, so callers cannot
        // tell it from a real result.
        if(TextUtils.isEmpty(date) || null == formatter) {
            Date d = new Date();
            return d;
        }

        // The private constructor leaves the field unset, so no current-time DateTime is built
        // only to be replaced.
        Date d = new Date(null);
        try {
            d.mDateTime = formatter.parseDateTime(date);
        } catch (IllegalArgumentException e) {
            // Joda reports bad text as IllegalArgumentException; it becomes the checked
            // ParseException with offset 0, since no position is taken from it.
            throw  new ParseException(e.getMessage(), 0);
        }
        return d;
    }

    public String toString(DateTimeFormatter formatter) {
        if(null == mDateTime)
            mDateTime = new DateTime();
        // Pattern, locale and zone all come from the given formatter.
        return mDateTime.toString(formatter);
    }

    @Override
    public String toString() {
        if(null == mDateTime)
            mDateTime = new DateTime();
        return mDateTime.toString();
    }
}
