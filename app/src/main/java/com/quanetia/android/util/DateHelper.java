/*
 * Calendar-day checks and a network clock read. isToday and isYesterday compare year and
 * day-of-year in the default zone, and getNtpTime takes the time from the Date header of an HTTP
 * response.
 */
package com.quanetia.android.util;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public final class DateHelper {

    private DateHelper() {
        // Do nothing!
    }

    public static boolean isToday(java.util.Date date) {
        Calendar ascription = Calendar.getInstance();
        ascription.setTime(date);

        Calendar today = Calendar.getInstance();
        today.setTime(new java.util.Date(System.currentTimeMillis()));
        boolean isSameYear = ascription.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        // Matching day-of-year alone would also match the same day in other years, so the year is
        // compared too.
        return isSameYear &&
                (ascription.get(Calendar.DAY_OF_YEAR) -
                        today.get(Calendar.DAY_OF_YEAR)) == 0;

    }

    public static boolean isYesterday(java.util.Date date) {
        Calendar ascription = Calendar.getInstance();
        ascription.setTime(date);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new java.util.Date(System.currentTimeMillis()));
        // Stepping back through Calendar rolls across year ends: on 1 January the target becomes
        // 31 December of the previous year, which the year check then matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean isSameYear = ascription.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR);
        return isSameYear &&
                (ascription.get(Calendar.DAY_OF_YEAR) -
                        yesterday.get(Calendar.DAY_OF_YEAR)) == 0;
    }

    public static Long getNtpTime() {
        try {
            //取得资源对象
            URL url = new URL("http://www.baidu.com");
            //生成连接对象
            URLConnection uc = url.openConnection();
            //发出连接
            uc.setRequestProperty("Connection", "close");
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(5000);
            // Blocking network I/O on the calling thread, bounded by the 5-second connect and read
            // timeouts set above.
            uc.connect();
            //取得网站日期时间
            long ld = uc.getDate();
            //早于2019年1月1日的时间视为无效
            if (ld > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(2019, Calendar.JANUARY, 1);
                if (ld < calendar.getTimeInMillis()) {
                    return null;
                }
            }
            return ld;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including timeouts and unreachable hosts, yields null.
            return null;
        }
    }
}
