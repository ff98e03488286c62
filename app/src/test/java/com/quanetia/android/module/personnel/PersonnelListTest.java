/*
 * Tests the routed personnel list under Robolectric. It checks that the route resolves to
 * PersonnelManagementActivity and that stored people appear as rows. It checks that the search
 * field narrows the rows, and that the delete selection removes the tapped person from both the
 * store and the list. Rows are read with shownNames, which lays the RecyclerView out at a fixed
 * size first, because a RecyclerView only creates its child views during layout.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.gui.widget.SearchView;
import com.quanetia.android.module.personnel.activity.PersonnelManagementActivity;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static com.quanetia.android.module.personnel.PeopleTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The personnel list the router opens: it lists, searches and deletes people. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelListTest {

    /**
     * Application context shared by the store, the router and the activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The store is prepared here, and the tearDown below runs after every test, even a failing
        // one.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    /**
     * The pin goes on both the profile and the Personnel entity, and insertOrUpdatePersonnel
     * writes the entity to the store.
     */
    private void enrol(String pin, String name) {
        UserProfile profile = new UserProfile();
        profile.setPin(pin);
        profile.setName(name);
        Personnel personnel = new Personnel(pin, profile);
        new PersonnelSource(context).insertOrUpdatePersonnel(personnel);
    }

    /**
     * Measures and lays out the list at exactly 720 by 1280. Only rows that fit are created as
     * children, so the result holds only the visible names in top-to-bottom order. Two rows fit
     * easily here.
     */
    private static List<String> shownNames(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listSearchAndDeleteFromTheRoutedScreen() {
        enrol("1", "Alice");
        enrol("2", "Bob");

        // Checks the router mapping itself before building the screen from the returned class.
        Class<? extends Activity> screen = PeopleTestSupport.route(context, "/personnel/activity_main");
        assertEquals(PersonnelManagementActivity.class, screen);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        // Both stored people are shown, in this order.
        assertEquals(java.util.Arrays.asList("Alice", "Bob"), shownNames(activity));

        SearchView search = activity.findViewById(R.id.searchView);
        // "Bo" is the start of only the second name, so one row should remain.
        search.setText("Bo");
        idle();
        assertEquals(java.util.Collections.singletonList("Bob"), shownNames(activity));
        // The search is cleared, so the delete selection below sees both rows again.
        search.setText("");
        idle();

        // Delete: the menu opens the selection, a tap picks Alice, OK deletes her.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // The returned names are not used; the call is there to lay the list out so that
        // getChildAt(0) returns a row to tap.
        shownNames(activity);
        // The first row is the person with pin "1".
        tap(list.getChildAt(0));
        click(activity.findViewById(R.id.btnOk));

        PersonnelSource source = new PersonnelSource(context);
        // Only pin "1" is gone, and the list is refreshed without reopening the screen.
        assertNull(source.loadPersonnelByPin("1"));
        assertNotNull(source.loadPersonnelByPin("2"));
        assertEquals(java.util.Collections.singletonList("Bob"), shownNames(activity));
    }
}
