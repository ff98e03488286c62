/*
 * Exercises the whitelist screens under Robolectric, with PeopleTestSupport preparing the store
 * before each test and clearing it afterwards. The main test walks a full cycle on the routed
 * list. It adds an entry through WhitelistDetailActivity with a usage count and checks the stored
 * count and the row text. It then edits the entry from the row's swipe menu, exports, deletes the
 * entry through the selection, imports the exported sheet and finds the edited entry again. The
 * helpers answer, findSheet, sheetWithABlankRow, shown and type are shared from BlacklistTest.
 * Further tests cover how expired and unlimited rows look, that import keeps the create-time text,
 * and that a blank sheet row does not drop the rows after it.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.common.view.SpinnerRowView;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.personnel.activity.WhitelistDetailActivity;
import com.quanetia.android.module.personnel.provider.local.PersonnelLocalDataSource;
import com.quanetia.android.module.personnel.provider.local.WhiteListExcelProcessor;
import com.quanetia.android.module.personnel.provider.local.WhiteListSheet;
import com.quanetia.android.module.personnel.provider.source.WhitelistSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;

import static com.quanetia.android.module.personnel.BlacklistTest.answer;
import static com.quanetia.android.module.personnel.BlacklistTest.findSheet;
import static com.quanetia.android.module.personnel.BlacklistTest.sheetWithABlankRow;
import static com.quanetia.android.module.personnel.BlacklistTest.shown;
import static com.quanetia.android.module.personnel.BlacklistTest.type;
import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The routed whitelist: add with a usage count, edit in the detail screen, export, delete, import. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {

    /**
     * Entries are looked up by this identity number through loadWhitelist.
     */
    private static final String ID = "11010519491231002X";

    /**
     * A fresh folder for each test, used as the export target and for the blank-row sheet.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The store is prepared here; tearDown runs after each test even when it fails.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        PeopleTestSupport.tearDown(context);
    }

    @Test
    public void addEditExportDeleteAndImportBack() {
        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_whitelist")).setup().get();
        idle();

        // The add button starts the detail screen for a result.
        click(list.findViewById(R.id.addView));
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // The activityInfo's targetActivity is compared rather than its name, so the request
        // resolves through an alias whose target is WhitelistDetailActivity.
        ResolveInfo resolved = context.getPackageManager().resolveActivity(add.intent, 0);
        assertEquals(WhitelistDetailActivity.class.getName(), resolved.activityInfo.targetActivity);
        Activity detail = Robolectric.buildActivity(WhitelistDetailActivity.class, add.intent).setup().get();
        type(detail, R.id.name, "Trent");
        type(detail, R.id.identity_number, ID);
        // three uses: the spinner's value n stores n - 1 remaining
        ((SpinnerRowView) detail.findViewById(R.id.usage_count)).setValue("3", true);
        click(detail.findViewById(R.id.btn_save));
        WhitelistSource source = new WhitelistSource(context);
        Whitelist stored = source.loadWhitelist(ID);
        assertNotNull(stored);
        assertEquals("Trent", stored.getName());
        // Worked through the rule above: 3 chosen on screen gives 3 - 1 = 2 stored.
        assertEquals(2, stored.getUsageCount());

        // The detail screen was built on its own and cannot report back, so the result is handed
        // to the list by hand, with no data, to make it reload.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(java.util.Collections.singletonList("Trent"), shown(list, R.id.list));
        RecyclerView rows = list.findViewById(R.id.list);
        // The row text is the format string filled with the stored count "2".
        assertEquals(context.getString(R.string.personnel_usage_count_format, "2"),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_usage_count)).getText().toString());

        // Edit from the row's swipe menu.
        SwipeDragLayout row = rows.getChildAt(0).findViewById(R.id.sdl_view);
        // Opens the row's swipe menu so that its edit item can be clicked.
        row.smoothOpen(false);
        click(row.findViewById(R.id.tv_edit));
        // Edit is also started for a result, but that result is not passed back, so only the
        // stored name is checked afterwards.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(WhitelistDetailActivity.class, edit.intent).setup().get();
        idle();
        type(editor, R.id.name, "Trent Jr");
        click(editor.findViewById(R.id.btn_save));
        assertEquals("Trent Jr", source.loadWhitelist(ID).getName());

        // answer is given the folder for the export request, and findSheet must then find a sheet
        // in it.
        File folder = tmp.getRoot();
        shadowOf(list).clickMenuItem(R.id.action_export);
        answer(list, folder);
        File sheet = findSheet(folder);
        assertNotNull(sheet);

        // The delete flow matches the personnel list: the menu opens the selection, a tap picks
        // the only row, and OK deletes it.
        shadowOf(list).clickMenuItem(R.id.action_delete);
        idle();
        shown(list, R.id.list);
        // The call to shown before this makes the first row available to tap.
        PeopleTestSupport.tap(((RecyclerView) list.findViewById(R.id.list)).getChildAt(0));
        click(list.findViewById(R.id.btnOk));
        assertNull(source.loadWhitelist(ID));

        shadowOf(list).clickMenuItem(R.id.action_import);
        // The import gets the exported sheet, and the edited name coming back shows that the
        // export carried the edit.
        answer(list, sheet);
        assertEquals("Trent Jr", source.loadWhitelist(ID).getName());
    }

    @Test
    public void anEntryPastItsEndDateShowsExpiredWithNoUsesLeft() {
        WhitelistSource source = new WhitelistSource(context);
        Whitelist past = new Whitelist();
        past.setName("Old");
        past.setIdentityNumber("110105194912310029");
        past.setUsageCount(5);
        // The end date is formatted with the whitelist date format from a time 3,600,000 ms (one
        // hour) before now.
        past.setEndDate(com.quanetia.android.common.config.SettingManager.sWhitelistDateFormat.format(
                new com.quanetia.android.util.Date(System.currentTimeMillis() - 3600000L)));
        source.insertOrUpdateWhitelist(past);
        Whitelist open = new Whitelist();
        open.setName("Open");
        open.setIdentityNumber(ID);
        // A count of -1 is shown as the infinite label below instead of a number.
        open.setUsageCount(-1);
        source.insertOrUpdateWhitelist(open);

        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_whitelist")).setup().get();
        idle();
        // Rows appear in this order, so child 0 is the past entry and child 1 is the unlimited
        // one.
        assertEquals(java.util.Arrays.asList("Old", "Open"), shown(list, R.id.list));
        RecyclerView rows = list.findViewById(R.id.list);
        View old = rows.getChildAt(0);
        View unlimited = rows.getChildAt(1);
        assertEquals(View.VISIBLE, old.findViewById(R.id.tv_expire).getVisibility());
        // Five uses are stored, yet the row shows "0" because the entry is past its end date; the
        // unlimited row has no expired label.
        assertEquals(context.getString(R.string.personnel_usage_count_format, "0"),
                ((TextView) old.findViewById(R.id.tv_usage_count)).getText().toString());
        assertEquals(View.GONE, unlimited.findViewById(R.id.tv_expire).getVisibility());
        assertEquals(context.getString(R.string.personnel_usage_count_format,
                        context.getString(R.string.personnel_infinite_time)),
                ((TextView) unlimited.findViewById(R.id.tv_usage_count)).getText().toString());
    }

    @Test
    public void importKeepsTheStoredFormOfTheCreateTime() {
        WhitelistSource source = new WhitelistSource(context);
        Whitelist entry = new Whitelist();
        entry.setName("Trent");
        entry.setIdentityNumber(ID);
        // A 14-digit create time that must survive export and import as the same text.
        entry.setCreateTime("20240102030405");
        source.insertOrUpdateWhitelist(entry);
        PersonnelLocalDataSource data = new PersonnelLocalDataSource();
        // initDao must run before exportWhitelist or importWhitelist are used on this data source.
        data.initDao(context);
        data.exportWhitelist(tmp.getRoot());

        // Two fresh counters are passed to the import; their values are not checked here.
        data.importWhitelist(findSheet(tmp.getRoot()), new AtomicInteger(), new AtomicInteger());
        assertEquals("20240102030405", source.loadWhitelist(ID).getCreateTime());
    }

    @Test
    public void aBlankRowInTheSheetSkipsNoLaterRows() throws Exception {
        List<WhiteListSheet.WhiteListUserBean> read =
                WhiteListExcelProcessor.readUsers(sheetWithABlankRow(tmp.newFile("gap.xls"))).getUserBeanList();
        // Two entries are read, and the second is the row that comes after the gap.
        assertEquals(2, read.size());
        assertEquals("Bob", read.get(1).getName());
    }
}
