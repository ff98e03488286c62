/*
 * Drives the blacklist screens end to end under Robolectric, and checks the spreadsheet reader on
 * its own. The main test opens the routed list and follows its add button to the detail screen. It
 * saves an entry and reads it back through BlacklistSource, exports to a temporary folder, deletes
 * the entry from the list and imports the exported sheet to restore it. Small static helpers type
 * into form rows, lay out and read a RecyclerView, answer a pending picker request with a file
 * URI, and search a folder tree for a spreadsheet. EnrollmentWizardTest reuses type.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.module.personnel.activity.BlacklistDetailActivity;
import com.quanetia.android.module.personnel.provider.local.BlackListExcelProcessor;
import com.quanetia.android.module.personnel.provider.local.BlackListSheet;
import com.quanetia.android.module.personnel.provider.source.BlacklistSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static com.quanetia.android.module.personnel.PeopleTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routed blacklist: add through its detail screen, export, delete, import back. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    /**
     * Identity number that keys the saved entry; every later store check calls loadBlacklist with
     * it.
     */
    private static final String ID = "11010519491231002X";

    /**
     * JUnit gives each test a new folder and deletes it afterwards; it receives both the export
     * and the blank-row sheet.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The router, an administrator login, inline Rx schedulers and the bound core service must
        // all exist before any screen is built.
        PeopleTestSupport.setUp(context);
    }

    @After
    public void tearDown() throws Exception {
        // Drains the main looper, destroys the core service and resets the Rx hooks, so the next
        // test does not inherit them.
        PeopleTestSupport.tearDown(context);
    }

    /**
     * Each form row is a container whose inner R.id.editor holds the text, so the row is found
     * first and then its editor; a row lacking that editor throws a NullPointerException.
     */
    static void type(Activity activity, int rowId, String text) {
        ((EditText) activity.findViewById(rowId).findViewById(R.id.editor)).setText(text);
    }

    /**
     * Returns the names in the rows the RecyclerView has laid out, in child order, read from each
     * row's tv_name.
     */
    static List<String> shown(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A fixed 720 by 1280 pixel measure and layout makes the RecyclerView create and bind its
        // visible rows now; only rows that fit that area are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Plays the picker's answer: it takes the activity's latest pending start-for-result, delivers
     * RESULT_OK with the file URI as data, then runs the looper so the screen acts on it. It
     * throws if no request is pending.
     */
    static void answer(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void addExportDeleteAndImportBack() {
        // The list class comes from the router path, the same lookup the app makes, rather than
        // from a fixed class.
        Activity list = Robolectric.buildActivity(
                PeopleTestSupport.route(context, "/personnel/activity_blacklist")).setup().get();
        idle();

        // The add button opens the add page, which the manifest maps onto the detail screen.
        click(list.findViewById(R.id.addView));
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ResolveInfo resolved = context.getPackageManager().resolveActivity(add.intent, 0);
        assertEquals(BlacklistDetailActivity.class.getName(), resolved.activityInfo.targetActivity);

        // The detail screen is built from the very intent the list sent, so it sees the same
        // extras.
        Activity detail = Robolectric.buildActivity(BlacklistDetailActivity.class, add.intent).setup().get();
        type(detail, R.id.name, "Mallory");
        type(detail, R.id.identity_number, ID);
        click(detail.findViewById(R.id.btn_save));
        // Saving must finish the detail screen; the entry is then checked directly in the store.
        assertTrue(detail.isFinishing());
        BlacklistSource source = new BlacklistSource(context);
        Blacklist stored = source.loadBlacklist(ID);
        assertNotNull(stored);
        assertEquals("Mallory", stored.getName());

        // The list only shows the new entry once this result arrives; the test sends null data
        // with it.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(java.util.Collections.singletonList("Mallory"), shown(list, R.id.list));

        File folder = tmp.getRoot();
        shadowOf(list).clickMenuItem(R.id.action_export);
        // Export asks for a destination by start-for-result, and answering with the temporary
        // folder makes it write there.
        answer(list, folder);
        // The exported file's name is not fixed, so the folder tree is searched for the first .xls
        // or .xlsx.
        File sheet = findSheet(folder);
        assertNotNull(sheet);

        shadowOf(list).clickMenuItem(R.id.action_delete);
        idle();
        // After the delete menu item, the rows must be laid out before child 0 exists to be
        // tapped; btnOk then confirms the deletion.
        shown(list, R.id.list);
        tap(((RecyclerView) list.findViewById(R.id.list)).getChildAt(0));
        click(list.findViewById(R.id.btnOk));
        idle();
        assertNull(source.loadBlacklist(ID));

        shadowOf(list).clickMenuItem(R.id.action_import);
        // Importing the sheet written earlier must bring the deleted entry back under the same
        // identity number and name.
        answer(list, sheet);
        assertEquals("Mallory", source.loadBlacklist(ID).getName());
    }

    /**
     * Depth-first search that visits entries in listing order and recurses into each subdirectory.
     * It returns the first file ending in .xls or .xlsx, or null when none exists or listFiles
     * cannot list the directory and returns null.
     */
    static File findSheet(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = findSheet(f);
                if (found != null) {
                    return found;
                }
            } else if (f.getName().endsWith(".xls") || f.getName().endsWith(".xlsx")) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aBlankRowInTheSheetSkipsNoLaterRows() throws Exception {
        // Row 2 has no cells at all, yet the reader must still reach row 3: two users come back,
        // and the second is the row-3 name.
        List<BlackListSheet.BlackListUserBean> read =
                BlackListExcelProcessor.readUsers(sheetWithABlankRow(tmp.newFile("gap.xls"))).getUserBeanList();
        assertEquals(2, read.size());
        assertEquals("Bob", read.get(1).getName());
    }

    /** An .xls sheet with a header row, "Alice" in row 1, row 2 blank and "Bob" in row 3. */
    static File sheetWithABlankRow(File xls) throws Exception {
        // Try-with-resources closes both the workbook and the stream after write.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet("list");
            Row head = sheet.createRow(0);
            // Header cells fill columns 0 and 1; each data row puts its name in column 1.
            for (int col = 0; col <= 1; col++) {
                head.createCell(col).setCellValue("column " + col);
            }
            sheet.createRow(1).createCell(1).setCellValue("Alice");
            // Row 2 is never created, so the sheet has no row object there, which is the gap under
            // test.
            sheet.createRow(3).createCell(1).setCellValue("Bob");
            book.write(out);
        }
        return xls;
    }
}
