/*
 * Robolectric tests for the sync client's change feed: a TableRowChangedRegistry registers a
 * filter for the blacklist table, local DAO writes add table_log rows, and the registry passes
 * each one to a listener that puts a text record on a blocking queue. Setup has to initialise the
 * database before registering, and teardown unregisters. Tests poll the queue with a timeout
 * because the records arrive on another thread. They check which writes reach the listener (local
 * inserts and updates of unresolved blacklist rows) and which do not, and that table_log is empty
 * afterwards.
 */
package com.quanetia.android.db;

import android.content.Context;

import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.db.dao.impl.TableLogDao;
import com.quanetia.android.db.dao.impl.WhitelistDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.communication.best.TableRowChangedListener;
import com.quanetia.android.module.communication.best.TableRowChangedRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The sync client's route: its registry registers for tables with the condition resolve_state=0,
 * the column triggers write table_log rows for local changes and the registry hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRowObserverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A blocking queue, because the listener is called off the test thread; poll with a timeout
     * both waits for a record and proves the absence of one.
     */
    private final LinkedBlockingQueue<String> changes = new LinkedBlockingQueue<>();

    /**
     * Built with the test instance, but it only registers in setUp, after the database exists.
     */
    private final TableRowChangedRegistry registry = new TableRowChangedRegistry(context);

    @Before
    public void setUp() {
        DatabaseUtils.initializeDatabase(context);
        TableFilterList filters = new TableFilterList();
        // Only blacklist is filtered, so the whitelist insert in
        // rowsOutsideTheConditionOrTheFilterAreNotHandedOn falls outside it.
        filters.add(new TableFilter("blacklist"));
        registry.register(filters);
        registry.addListener(new TableRowChangedListener() {
            @Override
            public boolean onTableRowChanged(String tableName, int changeType, String tags, long id) {
                // Each change is recorded as tableName,changeType,tags,id so one string comparison
                // checks all four values.
                changes.add(tableName + "," + changeType + "," + tags + "," + id);
                return true;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering after each test switches the triggers off;
        // unregisteringSwitchesTheTriggersOff calls it once already, so a second call must be
        // tolerated.
        registry.unregister();
    }

    @Test
    public void localInsertAndUpdateOfAWatchedTableReachTheObserver() throws Exception {
        BlacklistDao dao = new BlacklistDao(context);
        Blacklist blacklist = blacklist("330101197001010000");
        dao.insert(blacklist);
        // An insert arrives as change type 0, with the new row's id as both tags and id.
        assertEquals("blacklist,0," + blacklist.getId() + "," + blacklist.getId(), changes.poll(5, TimeUnit.SECONDS));

        blacklist.setName("Renamed");
        dao.update(blacklist);
        // The update of the same row arrives as change type 1 with the same tags and id.
        assertEquals("blacklist,1," + blacklist.getId() + "," + blacklist.getId(), changes.poll(5, TimeUnit.SECONDS));

        // Each handed-on row is taken out of table_log.
        assertEquals(0, new TableLogDao(context).count());
    }

    @Test
    public void rowsOutsideTheConditionOrTheFilterAreNotHandedOn() throws Exception {
        Blacklist resolved = blacklist("330101197001010001");
        // A processed row does not meet the resolve_state=0 condition, so its insert must not be
        // handed on.
        resolved.setResolveState(BaseEntity.STATE_PROCESSED);
        new BlacklistDao(context).insert(resolved);
        Whitelist whitelist = new Whitelist();
        whitelist.setIdentityNumber("440101198001010000");
        new WhitelistDaoImpl(context).insert(whitelist);

        // Longer than the handler's one-second search for a log row of the notified change.
        assertNull(changes.poll(1500, TimeUnit.MILLISECONDS));
        // Nothing unhandled may be left behind in table_log either.
        assertEquals(0, new TableLogDao(context).count());
    }

    @Test
    public void changesMadeByTheSyncClientItselfAreNotHandedOn() throws Exception {
        // This is the sync client's own BlacklistDao from the provider package, not the local one;
        // its write must not come back to the listener.
        new com.quanetia.android.module.communication.provider.dao.BlacklistDao(context)
                .insert(blacklist("330101197001010003"));

        assertNull(changes.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unregisteringSwitchesTheTriggersOff() throws Exception {
        registry.unregister();
        new BlacklistDao(context).insert(blacklist("330101197001010002"));

        // After unregistering, a short wait is enough: no record arrives and no table_log row is
        // written.
        assertNull(changes.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(0, new TableLogDao(context).count());
    }

    /**
     * The resolve state is left at the entity's default, and the first test expects such rows to
     * be handed on.
     */
    private static Blacklist blacklist(String identityNumber) {
        Blacklist blacklist = new Blacklist();
        blacklist.setIdentityNumber(identityNumber);
        blacklist.setName("Carol");
        return blacklist;
    }
}
