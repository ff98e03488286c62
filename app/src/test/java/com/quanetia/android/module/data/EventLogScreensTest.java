/*
 * Covers the event log screens in Robolectric, using the shared PeopleTestSupport setup. seed
 * stores two profiles and 130 successful logs a minute apart, and only the log at index 5 belongs
 * to the second profile. The routed test checks that, without features, the list screen shows no
 * tabs. The main test hosts the page fragment directly in a plain FragmentActivity and goes
 * through paging, a filter answer fed back as an activity result, the detail screen opened from a
 * row, and deletion in edit mode. Each step works on the list the step before left.
 */
package com.quanetia.android.module.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.module.data.activity.DataEventLogDetailActivity;
import com.quanetia.android.module.data.activity.DataEventLogListActivity;
import com.quanetia.android.module.data.fragment.EventLogFragment2;
import com.quanetia.android.module.data.model.FilterType;
import com.quanetia.android.module.personnel.PeopleTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static com.quanetia.android.module.personnel.PeopleTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event log list the data menu opens: pages of 100 with more on scrolling, a name filter, the
 * detail of a log, and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    /**
     * Stores a profile with the given pin and name and returns it, so it can serve as the owner of
     * logs.
     */
    private UserProfile profile(String pin, String name) throws Exception {
        UserProfile profile = new UserProfile();
        profile.setPin(pin);
        profile.setName(name);
        new UserProfileDao(context).insertIfNotExists(profile);
        return profile;
    }

    private void seed() throws Exception {
        UserProfile alice = profile("1", "Alice");
        UserProfile bob = profile("2", "Bob");
        VerificationLogDao dao = new VerificationLogDao(context);
        Calendar time = Calendar.getInstance();
        // Starting three days back and adding a minute per log keeps all 130 times in the past and
        // distinct from each other.
        time.add(Calendar.DAY_OF_MONTH, -3);
        for (int i = 0; i < 130; i++) {
            time.add(Calendar.MINUTE, 1);
            String date = SettingManager.sEventDateTimeFormat.format(new com.quanetia.android.util.Date(time.getTimeInMillis()));
            // Only index 5 gets pin "2", so a name filter on the second profile matches exactly
            // one log.
            boolean isBob = i == 5;
            dao.insertIfNotExists(new VerificationLog(isBob ? "2" : "1", isBob ? bob : alice, 1,
                    VerificationLog.STATUS_SUCCESS, date, null, "DEV1"));
        }
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Sized to 720 by 1280 and laid out, so the rows exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Collects the name text of each laid-out row and skips rows that have no name view.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void routedListOffersNoPageWithoutALicensedFeature() {
        Activity main = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/data/activity_main")).setup().get();
        click(main.findViewById(R.id.verification_log));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DataEventLogListActivity.class.getName(), open.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DataEventLogListActivity.class, open).setup().get();
        idle();
        // no signed configuration: neither identification nor the ID reader is a feature
        assertEquals(0, ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void browseLoadMoreFilterOpenAndDelete() throws Exception {
        seed();
        // The verification log page as the list builds it for a licensed device.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page is built as the list screen builds it, but without the licence checks the
        // routed screen applies.
        EventLogFragment2 page = EventLogFragment2.newInstance(activity, 1, "Verification logs");
        // commitNow attaches the fragment at once, so its views exist before onEnter loads the
        // first page.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.onEnter();
        idle();

        RecyclerView list = list(activity);
        // The first load gives 100 of the 130 logs.
        assertEquals(100, list.getAdapter().getItemCount());
        // Scrolling far past the end loads the next page, which brings the remaining 30.
        list.scrollBy(0, 1000000);
        idle();
        assertEquals(130, list.getAdapter().getItemCount());

        // Filter by name through the filter screen's answer.
        click(activity.findViewById(R.id.search_view));
        ShadowActivity.IntentForResult filterRequest = shadowOf(activity).getNextStartedActivityForResult();
        // Type 2 is the number the filter screen returns for Name; the clause holds the name being
        // searched.
        FilterType byName = new FilterType("Name", null, 2);
        byName.setClause("Bob");
        shadowOf(activity).receiveResult(filterRequest.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_key_filter_type", byName));
        idle();
        list = list(activity);
        // Only the one log of the second profile is left in the list.
        assertEquals(java.util.Collections.singletonList("Bob"), names(list));

        // The row opens the log's detail.
        tap(list.getChildAt(0).findViewById(R.id.sdl_view));
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(DataEventLogDetailActivity.class, detailIntent).setup().get();
        idle();
        // The detail's name row shows the owner of the tapped log.
        assertEquals("Bob", ((ArrowRowView) detail.findViewById(R.id.tv_name)).getValue());

        // Delete mode, pick the row, delete.
        page.performEdit();
        idle();
        list = list(activity);
        tap(list.getChildAt(0).findViewById(R.id.sdl_view));
        page.performDelete();
        idle();
        VerificationLogDao dao = new VerificationLogDao(context);
        // Deleting the one selected log from 130 leaves 129, and no log with pin "2" remains.
        assertEquals(129, dao.count());
        assertTrue(dao.queryForAll().stream().noneMatch(l -> "2".equals(l.getPin())));
    }
}
