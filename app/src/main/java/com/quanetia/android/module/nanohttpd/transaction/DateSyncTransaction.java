/*
 * Sets the hardware real-time clock and the app clock from a "yyyy-MM-dd HH:mm:ss" string. The
 * string comes from a DateTime parameter, or from a postData body that is wrapped in braces and
 * parsed as JSON. It returns a plain status string rather than a Result. A missing value, a parse
 * error or a time too large for 32-bit epoch seconds gives the failure string.
 */
package com.quanetia.android.module.nanohttpd.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.common.utils.RtcClock;
import com.quanetia.android.device.peripheral.PeripheralManager;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.SimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

public class DateSyncTransaction extends TransactionBase {
    public static final String URL_SYNC_DATE = "/DateSync";
    private static final String RESULt_SUCCEEDED = "result:sucessful";
    private static final String RESULT_FAILED = "result:failed";

    public static String syncDate(Context context, Map<String, String> data) {
        String dateTime = null;

        // A direct DateTime parameter takes precedence over postData.
        if (data.containsKey("DateTime"))
            dateTime = data.get("DateTime");
        else if (data.containsKey("postData")) {
            String postData = data.get("postData");

            if (!TextUtils.isEmpty(postData)) {
                // postData holds the object's members without braces, for example
                // "DateTime":"..."; adding braces turns it into a parseable JSON object.
                postData = "{" + postData + "}";

                DateSync dateSync = null;

                try {
                    dateSync = JSON.parseObject(postData, DateSync.class);
                    if (dateSync != null)
                        dateTime = dateSync.DateTime;
                } catch (Exception ex) {
                    // JSON errors are swallowed, so dateTime stays null and the empty check below
                    // returns failure.
                    ex.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(dateTime))
            return RESULT_FAILED;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;

        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null)
            return RESULT_FAILED;

        long millisecond = date.getTime();

        // Keeps epoch seconds below the signed 32-bit maximum; a larger value is rejected without
        // touching either clock.
        if (millisecond / 1000 < Integer.MAX_VALUE) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millisecond);

            // Calendar months are zero-based, so adding one passes 1 to 12 to the RTC.
            PeripheralManager.getInstance().setRtc(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));

            // The app clock is updated only after the hardware RTC has been written.
            RtcClock.getInstance().setCurrentTimeMillis(context, millisecond);
        } else {
            return RESULT_FAILED;
        }

        return RESULt_SUCCEEDED;
    }

    /**
     * fastjson maps the JSON key "DateTime" onto this public field of the same name.
     */
    static class DateSync {
        public String DateTime;
    }
}
