package com.quanetia.android.fileexplorer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text helpers of the file lists.
 */
public class Util
{
    private Util()
    {
        throw new AssertionError();
    }

    /**
     * Sets text on the TextView with the given id inside view; false when there is none.
     */
    public static boolean setText(View view, int id, String text)
    {
        TextView textView = (TextView) view.findViewById(id);
        if (textView == null)
            return false;
        textView.setText(text);
        return true;
    }

    /**
     * A byte count as B, KB, MB or GB, e.g. 1536 gives "1.5 KB".
     */
    public static String convertStorage(long size)
    {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(Locale.US, f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.US, f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }

    /**
     * Date and time of time (milliseconds) in the device's formats.
     */
    public static String formatDateString(Context context, long time)
    {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        java.util.Date date = new java.util.Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
