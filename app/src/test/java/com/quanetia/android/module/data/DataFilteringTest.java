/*
 * Drives the filter screen through Robolectric. Each test starts the activity with a log kind in
 * its "type" extra and picks a filter type by its shown title from the laid-out list. It then
 * fills the search field or the calendar, presses the cancel view, and reads the result code and
 * the FilterType parcel from the finishing activity. The checks pin the type numbers for the Name,
 * Failed and Date titles, how each type treats an empty clause, and how a dashed day in the field
 * becomes an undashed clause.
 */
package com.quanetia.android.module.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.quanetia.android.module.data.activity.DataFilteringActivity;
import com.quanetia.android.module.data.model.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screen the event log lists open: it offers the filter types of the log kind and
 * hands back the chosen type with its clause.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFilteringTest {

    /**
     * setup() runs create, start and resume, so the views are attached and the list has its
     * adapter before a test looks for items.
     */
    private DataFilteringActivity start(int type) {
        Intent intent = new Intent().putExtra("type", type);
        ActivityController<DataFilteringActivity> controller =
                Robolectric.buildActivity(DataFilteringActivity.class, intent).setup();
        return controller.get();
    }

    /** Clicks go through ButterKnife's debouncer, which re-arms itself on the main looper. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickType(DataFilteringActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.rv_filter_type);
        // A RecyclerView creates no child rows until it is measured and laid out, and only rows
        // that fit in the 600 by 1200 area get views, so a title outside it is reported as
        // missing.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            // An exact, case-sensitive comparison against the shown CharSequence, so the title
            // must match the item text exactly.
            if (title.contentEquals(item.getText())) {
                item.performClick();
                return;
            }
        }
        // Failing here names the missing title, rather than leaving a later assertion on the
        // result to fail with less to go on.
        throw new AssertionError("no filter type " + title);
    }

    @Test
    public void nameFilterReturnsTheTypedName() {
        DataFilteringActivity activity = start(1);
        clickType(activity, "Name");
        ((EditText) activity.findViewById(R.id.et_search)).setText("Alice");
        // Despite its id, this view finishes the screen with the chosen filter, and here the
        // result code is OK.
        click(activity, R.id.tv_cancel);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FilterType filter = shadowOf(activity).getResultIntent().getParcelableExtra("extra_key_filter_type");
        // For log kind 1, the Name title comes back as type number 2.
        assertEquals(2, filter.getType());
        assertEquals("Alice", filter.getClause());
    }

    @Test
    public void emptyClauseCancelsForTextTypesButNotForStatus() {
        DataFilteringActivity activity = start(1);
        clickType(activity, "PIN");
        click(activity, R.id.tv_cancel);
        // With a text type and nothing typed, the same press gives a canceled result instead of
        // OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(1);
        clickType(activity, "Failed");
        click(activity, R.id.tv_cancel);
        // A status filter needs no text, so it returns OK with an empty clause.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FilterType filter = shadowOf(activity).getResultIntent().getParcelableExtra("extra_key_filter_type");
        assertEquals(5, filter.getType());
        assertEquals("", filter.getClause());
    }

    @Test
    public void dateFilterTakesThePickedDayInTheEventDateFormat() throws Exception {
        DataFilteringActivity activity = start(2);
        clickType(activity, "Date");
        MaterialCalendarView calendar = activity.findViewById(R.id.calendar_view);
        // Choosing the Date type shows the calendar for picking a day.
        assertEquals(android.view.View.VISIBLE, calendar.getVisibility());
        // a tap on a day of the calendar (month is 0-based in CalendarDay)
        java.lang.reflect.Method onDateClicked = MaterialCalendarView.class
                .getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        // onDateClicked is not public, so reflection makes it callable to simulate a tap on a day.
        onDateClicked.setAccessible(true);
        onDateClicked.invoke(calendar, CalendarDay.from(2024, 2, 9), true);
        // Month index 2 shows as 03, so the field holds year, month and day joined by dashes.
        assertEquals("2024-03-09", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        click(activity, R.id.tv_cancel);

        FilterType filter = shadowOf(activity).getResultIntent().getParcelableExtra("extra_key_filter_type");
        assertEquals(3, filter.getType());
        // The Date title comes back as type 3, and its clause is the same day with the dashes
        // removed.
        assertEquals("20240309", filter.getClause());
    }
}
