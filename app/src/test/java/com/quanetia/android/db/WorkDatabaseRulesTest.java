/*
 * Robolectric tests for the rules of the work database: trimming of full log and queue tables,
 * clearing of table_log on reopen, the upgrade path from older versions and batch list updates.
 * Each test starts from initializeDatabase. The tests that reopen close the singleton helpers
 * through DatabaseReset and initialise again on the same files, which runs the helper's open and
 * upgrade logic a second time.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanetia.android.db.dao.impl.BlacklistDaoImpl;
import com.quanetia.android.db.dao.impl.OperatorDaoImpl;
import com.quanetia.android.db.dao.impl.SilentMessageQueueDaoImpl;
import com.quanetia.android.db.dao.impl.TableLogDao;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.TableLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WorkDatabaseRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseUtils.initializeDatabase(context);
    }

    @Test
    public void fullLogAndQueueTablesDropTheirOldestHalf() throws Exception {
        List<TableLog> logs = new ArrayList<>();
        // Inserting 20001 rows leaves 10001, so 10000 rows go; the oldest remaining timestamp
        // being 10001 shows that those were timestamps 1 to 10000, the oldest.
        for (int i = 1; i <= 20001; i++) {
            TableLog log = new TableLog();
            log.setTableName("blacklist");
            log.setTimestamp((long) i);
            logs.add(log);
        }
        TableLogDao tableLogDao = new TableLogDao(context);
        tableLogDao.insertInTx(logs);
        assertEquals(10001, tableLogDao.count());
        // Sorted by timestamp ascending, the first row is the oldest one left.
        assertEquals(10001L, (long) tableLogDao.queryBuilder().orderBy("timestamp", true).queryForFirst().getTimestamp());

        List<SilentMessageQueue> silent = new ArrayList<>();
        for (int i = 1; i <= 1001; i++) {
            // The same rule on the silent message queue: 1001 rows in, 501 left, so 500 are
            // dropped.
            silent.add(new SilentMessageQueue(0, "blacklist", i, i, i, null, "s", null, null, 0, 0));
        }
        SilentMessageQueueDaoImpl silentDao = new SilentMessageQueueDaoImpl(context);
        silentDao.insertInTx(silent);
        assertEquals(501, silentDao.count());

    }

    @Test
    public void reopeningClearsTheTableLog() throws Exception {
        TableLog log = new TableLog();
        log.setTableName("blacklist");
        new TableLogDao(context).insert(log);

        // Reopening alone must leave table_log empty.
        reopen();

        assertEquals(0, new TableLogDao(context).count());
    }

    @Test
    public void upgradeFromVersion7RecreatesTheListsAndAddsLaterTables() throws Exception {
        Blacklist blacklist = new Blacklist();
        blacklist.setIdentityNumber("330101197001010000");
        new BlacklistDaoImpl(context).insert(blacklist);
        // Drops two tables and sets user_version to 7, so the reopen below starts an upgrade from
        // 7 to 10.
        SQLiteDatabase db = WorkDatabaseHelper.getHelper(context).getWritableDatabase();
        db.execSQL("DROP TABLE admin_fingerprint");
        db.execSQL("DROP TABLE security_question");
        db.setVersion(7);

        reopen();

        SQLiteDatabase upgraded = WorkDatabaseHelper.getHelper(context).getReadableDatabase();
        assertEquals(10, upgraded.getVersion());
        // The upgrade creates both dropped tables again.
        assertEquals(2, count(upgraded, "select count(*) from sqlite_master where type='table' and name in ('admin_fingerprint','security_question')"));
        // Version 8 drops and recreates both lists; the operator table keeps its row.
        assertEquals(0, new BlacklistDaoImpl(context).count());
        assertEquals(1, new OperatorDaoImpl(context).count());
    }

    @Test
    public void aFailedUpgradeStepRebuildsTheDatabaseWithItsDefaults() throws Exception {
        Blacklist blacklist = new Blacklist();
        blacklist.setIdentityNumber("330101197001010000");
        new BlacklistDaoImpl(context).insert(blacklist);
        // At version 1 the columns of version 2 already exist, so the first step fails.
        WorkDatabaseHelper.getHelper(context).getWritableDatabase().setVersion(1);

        // The version was set to 1 just before; reopening runs the upgrade from there.
        reopen();

        assertEquals(10, WorkDatabaseHelper.getHelper(context).getReadableDatabase().getVersion());
        // The database is rebuilt: the blacklist row is gone, the default operator row is back and
        // the version is 10 again.
        assertEquals(0, new BlacklistDaoImpl(context).count());
        assertEquals(1, new OperatorDaoImpl(context).count());
    }

    @Test
    public void aListUpdateCountsOnlyTheRecordsThatHaveARow() throws Exception {
        Blacklist stored = new Blacklist();
        stored.setIdentityNumber("330101197001010000");
        BlacklistDaoImpl dao = new BlacklistDaoImpl(context);
        dao.insert(stored);
        Blacklist missing = new Blacklist();
        // The id one past the stored row has no row behind it.
        missing.setId(stored.getId() + 1);
        missing.setIdentityNumber("330101197001010001");

        // The batch update counts one row: the stored record matches, the missing one updates
        // nothing.
        assertEquals(1, dao.update(Arrays.asList(stored, missing)));
    }

    /**
     * Drops the singleton helpers and opens new ones on the same files, as a restart of the app
     * would.
     */
    private void reopen() throws Exception {
        DatabaseReset.reset(context);
        DatabaseUtils.initializeDatabase(context);
    }

    /**
     * Reads the single count from the first row and closes the cursor even if reading fails.
     */
    private static long count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
