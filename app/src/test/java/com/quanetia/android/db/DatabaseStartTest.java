/*
 * Robolectric tests for DatabaseUtils start-up: initializeDatabase builds the work and settings
 * databases with their default rows, and the tests read them back through the DAOs and
 * sqlite_master. One test checks that reading a missing option returns the caller's default, and
 * one checks that the process id lookup through the delegate provider matches Process.myPid().
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.quanetia.android.db.dao.impl.OperatorDaoImpl;
import com.quanetia.android.db.dao.impl.OptionDaoImpl;
import com.quanetia.android.db.entity.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeDatabaseCreatesBothSchemasWithTheirDefaults() throws Exception {
        // One call sets up both databases; the assertions below read from the work database and
        // from settings.db.
        DatabaseUtils.initializeDatabase(context);

        // Exactly one operator row exists straight after initialisation, the default seeded one.
        assertEquals(1, new OperatorDaoImpl(context).count());
        // settings.db carries the capacity options, among them the personnel cap.
        assertEquals(10000, new OptionDaoImpl(context).getOption(Option.KEY_MAX_PERSON_NUMBER, 0));
        SQLiteDatabase db = WorkDatabaseHelper.getHelper(context).getReadableDatabase();
        // The work schema must be at version 10, the version the upgrade tests also expect.
        assertEquals(10, db.getVersion());
        for (String table : new String[]{"user_profile", "personnel", "citizen_identity_card", "id_photo",
                "blacklist", "whitelist", "admin_fingerprint", "id_verify_log", "verification_log",
                "verification_picture", "table_log", "master_message_queue", "slave_message_queue"}) {
            // The table name is the assertion message, so a failure names the missing table.
            assertEquals(table, 1, count(db, "select count(*) from sqlite_master where type='table' and name=?", table));
        }
    }

    @Test
    public void anOptionWithNoStoredRowReadsAsTheGivenDefault() throws Exception {
        DatabaseUtils.initializeDatabase(context);

        // No row exists for this key, so the given default 7 comes back unchanged.
        assertEquals(7, new OptionDaoImpl(context).getOption("~NoSuchOption", 7));
    }

    @Test
    public void delegateProviderAnswersTheProcessId() {
        // Under Robolectric the provider runs in the test's own process, so its answer must equal
        // Process.myPid().
        assertEquals(Process.myPid(), DatabaseUtils.getProcessId(context));
    }

    /**
     * Reads the first column of the first row; the finally block closes the cursor even when the
     * query returns no row and getLong throws.
     */
    private static long count(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
