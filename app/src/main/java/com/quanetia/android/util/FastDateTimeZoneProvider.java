/*
 * Implements Joda's zone Provider on top of java.util.TimeZone, turning each requested id into a
 * fixed-offset zone. Date installs it by setting the system property named by the two constants.
 */
package com.quanetia.android.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

public final class FastDateTimeZoneProvider implements Provider {

    protected static final String JODA_TIME_PROVIDER = "org.joda.time.DateTimeZone.Provider";
    protected static final String FAST_DATE_TIME_PROVIDER = FastDateTimeZoneProvider.class.getCanonicalName();
    /**
     * Filled once at class load from java.util.TimeZone and returned as is by getAvailableIDs.
     */
    public static final Set<String> AVAILABLE_IDS = new HashSet<String>();

    static {
        AVAILABLE_IDS.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
    }

    @Override
    public DateTimeZone getZone(String id) {
        if (id == null) {
            return DateTimeZone.UTC;
        }
        TimeZone tz = TimeZone.getTimeZone(id);
        if (tz == null) {
            return DateTimeZone.UTC;
        }
        int offset = tz.getRawOffset();
        if (tz.inDaylightTime(new java.util.Date())) {
            offset += tz.getDSTSavings();
        }
        // Uses the offset in force at lookup: for a daylight-saving zone looked up in summer, raw
        // offset plus DST applies to every instant, with no transitions.
        return DateTimeZone.forOffsetMillis(offset);
    }

    @Override
    public Set<String> getAvailableIDs() {
        return AVAILABLE_IDS;
    }

}
