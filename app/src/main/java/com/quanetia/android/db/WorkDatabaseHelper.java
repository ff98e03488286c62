/*
 * Sets up and maintains the app's SQLite database through ORMLite: one shared helper instance
 * creates the entity tables, adds triggers that cap the size of three tables, inserts a default
 * operator and migrates older schemas. An upgrade walks one version at a time from the stored
 * version to the target, and each step runs in its own nested transaction. A failing step, or a
 * starting version with no case, drops everything and rebuilds through the superclass's onCreate.
 * The table_log table is emptied every time the database is opened. The create and drop hooks
 * override the superclass, which decides when they are called.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanetia.android.db.entity.ActiveMessageQueue;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.TableLog;
import com.quanetia.android.db.entity.TableSetting;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.db.entity.VerifyCombination;
import com.quanetia.android.db.entity.Whitelist;

import java.sql.SQLException;

public class WorkDatabaseHelper extends OrmLiteDatabaseHelper {
    private static final String TAG = WorkDatabaseHelper.class.getSimpleName();

    /**
     * File name under the app's database directory; changing it leaves the old file behind and
     * starts a fresh database.
     */
    private static final String DATABASE_NAME = "zkbioid.db";

    /**
     * Compile-time switch checked by both createTriggers and dropTriggers, so triggers are always
     * created and dropped together or not at all.
     */
    public static final boolean MANUAL_TRIGGER_ENABLED = true;

    /**
     * Must equal the highest upgradeDatabaseToVersionN step. If it is raised to 11 without adding
     * a case 10, a stored version of 10 matches no case in upgradeDatabase and falls through to
     * the rebuild, which deletes all data.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Protected so that callers go through getHelper and share the single instance.
     */
    protected WorkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Volatile so that the unsynchronized first null check in getHelper sees a fully constructed
     * helper.
     */
    private static volatile WorkDatabaseHelper sHelper = null;

    /**
     * Returns the process-wide helper, creating it on the first call. The context of any later
     * call is ignored once the instance exists. A null context throws NullPointerException at
     * getApplicationContext before any check.
     */
    public synchronized static WorkDatabaseHelper getHelper(Context context) {
        // The application context is kept rather than the caller's, so the long-lived helper does
        // not hold on to a short-lived component such as an Activity.
        context = context.getApplicationContext();
        if (sHelper == null) {
            synchronized (WorkDatabaseHelper.class) {
                if (sHelper == null) {
                    sHelper = new WorkDatabaseHelper(context);
                }
            }
        }
        return sHelper;
    }

    /**
     * Removes every row but keeps the table and its trigger in place.
     */
    private void clearTableLog(SQLiteDatabase database) throws SQLException {
        database.execSQL("DELETE FROM table_log");
    }

    /**
     * Runs on each open, after the superclass's own open handling, so table_log rows never outlive
     * the open that wrote them.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            clearTableLog(db);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Columns added with a DEFAULT are filled with that value in every existing row, so card_type
     * reads 1 and number_of_issues reads 0 for cards stored before this step.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE citizen_identity_card ADD COLUMN certificate_number VARCHAR");
        database.execSQL("ALTER TABLE citizen_identity_card ADD COLUMN number_of_issues INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE citizen_identity_card ADD COLUMN card_type INTEGER DEFAULT 1");
        database.execSQL("ALTER TABLE citizen_identity_card ADD COLUMN alias VARCHAR");
        database.execSQL("ALTER TABLE user_profile ADD COLUMN alias VARCHAR");
    }

    /**
     * Existing user_profile rows get NULL in card_no because no default is given.
     */
    private void upgradeDatabaseToVersion3(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE user_profile ADD COLUMN card_no VARCHAR");
    }

    /**
     * Existing operators get enabled = 1 from the default.
     */
    private void upgradeDatabaseToVersion4(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE operator ADD COLUMN enabled SMALLINT DEFAULT 1");
    }

    /**
     * Existing whitelist rows get usage_count = -1 from the default.
     */
    private void upgradeDatabaseToVersion5(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE whitelist ADD COLUMN usage_count INTEGER DEFAULT -1");
    }

    /**
     * Existing biometric_image rows get extracted = 1 from the default.
     */
    private void upgradeDatabaseToVersion6(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE biometric_image ADD COLUMN extracted SMALLINT DEFAULT 1");
    }

    /**
     * All three new id_verify_log columns start as NULL in existing rows.
     */
    private void upgradeDatabaseToVersion7(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("ALTER TABLE id_verify_log ADD COLUMN verified_name VARCHAR");
        database.execSQL("ALTER TABLE id_verify_log ADD COLUMN phone VARCHAR");
        database.execSQL("ALTER TABLE id_verify_log ADD COLUMN visitee_pin VARCHAR");
    }

    /**
     * Both lists are dropped and recreated from the current entity mappings, so every stored
     * blacklist and whitelist row is lost. The drops have no IF EXISTS, so a missing table throws
     * here and the upgrade falls into the full rebuild.
     */
    private void upgradeDatabaseToVersion8(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        database.execSQL("drop table blacklist");
        TableUtils.createTableIfNotExists(connectionSource, Blacklist.class);
        database.execSQL("drop table whitelist");
        TableUtils.createTableIfNotExists(connectionSource, Whitelist.class);
    }

    /**
     * Adds a table that did not exist before this version; existing tables are untouched.
     */
    private void upgradeDatabaseToVersion9(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, SecurityQuestion.class);
    }

    /**
     * Adds the AdminFingerprint table; it is also listed in createTables so new installs get it
     * too.
     */
    private void upgradeDatabaseToVersion10(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, AdminFingerprint.class);
    }

    /**
     * Worked trace: oldVersion 7 and newVersion 10 runs the version 8 step in case 7, falls into
     * case 8 for version 9 and into case 9 for version 10, then returns. With newVersion 8, the
     * check in case 8 returns after only the version 8 step.
     */
    @Override
    public void upgradeDatabase(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each step falls through to the next; a failed step or an unknown version rebuilds the database
        switch (oldVersion) {
            // Each case repeats the same pattern. It first returns if the target is already
            // reached, then runs one step in its own transaction, then either falls into the next
            // case or breaks to the rebuild.
            case 1: {
                if (newVersion <= 1) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion2(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    // The step runs nested in the open helper's transaction, and a nested
                    // transaction that ends unsuccessful rolls back the whole upgrade, the rebuild
                    // included. So it is closed as successful: the rebuild below drops whatever
                    // the step left. The break leaves the switch and falls into that rebuild.
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 2: {
                if (newVersion <= 2) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion3(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 3: {
                if (newVersion <= 3) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion4(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 4: {
                if (newVersion <= 4) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion5(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 5: {
                if (newVersion <= 5) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion6(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 6: {
                if (newVersion <= 6) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion7(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 7: {
                if (newVersion <= 7) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion8(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 8: {
                if (newVersion <= 8) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion9(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            case 9: {
                if (newVersion <= 9) {
                    return;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion10(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    database.setTransactionSuccessful();
                    break;
                } finally {
                    database.endTransaction();
                }
                // Only the last step returns after success; a new version step must replace this
                // return with a fall-through into a new case 10.
                return;
            }
        }
        // Reached only by a break from a failed step or by an oldVersion that no case matches,
        // such as 0 or 10 and above.
        Log.e(TAG, "Destroying all old data.");
        database.beginTransaction();
        try {
            // Drops tables, triggers and indexes first so that onCreate starts from an empty
            // schema.
            dropAll(database);
            onCreate(database, connectionSource);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // endTransaction is guarded separately so that an error while closing the transaction
            // is logged instead of escaping the upgrade.
            try {
                database.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "Create tables, triggers or indexes error:" + e.getMessage());
            }
        }
    }

    /**
     * Acts only when oldVersion is 1 and newVersion is above 1; in that case it applies the
     * version 2 column additions. Every other pair of versions does nothing.
     */
    @Override
    public void downgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1: {
                if (newVersion <= 1) {
                    break;
                }
                database.beginTransaction();
                try {
                    upgradeDatabaseToVersion2(database, connectionSource);
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                    // Unlike the upgrade steps, the failure path does not mark the transaction
                    // successful, so endTransaction rolls back any columns this step already
                    // added.
                    break;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Every call uses createTableIfNotExists, so running it over a partly built schema creates
     * only the missing tables and does not raise an error for the existing ones.
     */
    @Override
    public void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, TableSetting.class);
        TableUtils.createTableIfNotExists(connectionSource, TableLog.class);


        TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
        TableUtils.createTableIfNotExists(connectionSource, UserAvatar.class);

        TableUtils.createTableIfNotExists(connectionSource, Personnel.class);
        TableUtils.createTableIfNotExists(connectionSource, PersonnelPhoto.class);
        TableUtils.createTableIfNotExists(connectionSource, BiometricTemplate.class);
        TableUtils.createTableIfNotExists(connectionSource, BiometricImage.class);

        TableUtils.createTableIfNotExists(connectionSource, VerifyCombination.class);

        TableUtils.createTableIfNotExists(connectionSource, CitizenIdentityCard.class);
        TableUtils.createTableIfNotExists(connectionSource, IDPhoto.class);

        TableUtils.createTableIfNotExists(connectionSource, Blacklist.class);
        TableUtils.createTableIfNotExists(connectionSource, Whitelist.class);

        TableUtils.createTableIfNotExists(connectionSource, Operator.class);
        TableUtils.createTableIfNotExists(connectionSource, SecurityQuestion.class);

        TableUtils.createTableIfNotExists(connectionSource, ActiveMessageQueue.class);
        TableUtils.createTableIfNotExists(connectionSource, SilentMessageQueue.class);
        TableUtils.createTableIfNotExists(connectionSource, VerificationLog.class);
        TableUtils.createTableIfNotExists(connectionSource, VerificationPicture.class);
        TableUtils.createTableIfNotExists(connectionSource, IDVerifyLog.class);

        TableUtils.createTableIfNotExists(connectionSource, AdminFingerprint.class);
    }

    /**
     * Each statement uses IF NOT EXISTS, so calling this again on a database that already has the
     * triggers does nothing.
     */
    @Override
    public void createTriggers(SQLiteDatabase database) throws SQLException {
        if (MANUAL_TRIGGER_ENABLED) {
            // After an insert that pushes table_log above 20000 rows, the 10000 rows with the
            // oldest timestamp are deleted. For example, the 20001st insert leaves 10001 rows.
            database.execSQL("CREATE TRIGGER IF NOT EXISTS delete_table_log AFTER INSERT ON table_log WHEN (SELECT COUNT(_id) FROM table_log)>20000\nBEGIN DELETE FROM table_log WHERE _id IN (SELECT _id FROM table_log ORDER BY timestamp ASC LIMIT 10000);END");
            // Same cap as table_log, but master_message_queue removes the 10000 rows with the
            // lowest _id, which means the earliest inserted rows.
            database.execSQL("CREATE TRIGGER IF NOT EXISTS delete_master_message_queue AFTER INSERT ON master_message_queue WHEN (SELECT COUNT(_id) FROM master_message_queue)>20000\nBEGIN DELETE FROM master_message_queue WHERE _id IN (SELECT _id FROM master_message_queue ORDER BY _id ASC LIMIT 10000);END");
            // The cap on slave_message_queue is smaller: when the row count exceeds 1000, the 500
            // rows with the lowest _id are deleted, so the 1001st insert leaves 501 rows.
            database.execSQL("CREATE TRIGGER IF NOT EXISTS delete_slave_message_queue AFTER INSERT ON slave_message_queue WHEN (SELECT COUNT(_id) FROM slave_message_queue)>1000\nBEGIN DELETE FROM slave_message_queue WHERE _id IN (SELECT _id FROM slave_message_queue ORDER BY _id ASC LIMIT 500);END");
        }
    }

    /**
     * The third argument to dropTable makes ORMLite ignore errors, so a table that is already
     * missing does not stop the remaining drops.
     */
    @Override
    public void dropTables(SQLiteDatabase database) throws SQLException {
        TableUtils.dropTable(connectionSource, TableSetting.class, true);
        TableUtils.dropTable(connectionSource, TableLog.class, true);

        TableUtils.dropTable(connectionSource, Operator.class, true);
        TableUtils.dropTable(connectionSource, SecurityQuestion.class, true);

        TableUtils.dropTable(connectionSource, ActiveMessageQueue.class, true);
        TableUtils.dropTable(connectionSource, SilentMessageQueue.class, true);

        TableUtils.dropTable(connectionSource, UserProfile.class, true);
        TableUtils.dropTable(connectionSource, UserAvatar.class, true);

        TableUtils.dropTable(connectionSource, Personnel.class, true);
        TableUtils.dropTable(connectionSource, PersonnelPhoto.class, true);

        TableUtils.dropTable(connectionSource, BiometricTemplate.class, true);
        TableUtils.dropTable(connectionSource, BiometricImage.class, true);

        TableUtils.dropTable(connectionSource, VerifyCombination.class, true);

        TableUtils.dropTable(connectionSource, VerificationLog.class, true);
        TableUtils.dropTable(connectionSource, VerificationPicture.class, true);

        TableUtils.dropTable(connectionSource, CitizenIdentityCard.class, true);
        TableUtils.dropTable(connectionSource, IDPhoto.class, true);

        TableUtils.dropTable(connectionSource, Whitelist.class, true);
        TableUtils.dropTable(connectionSource, Blacklist.class, true);

        TableUtils.dropTable(connectionSource, IDVerifyLog.class, true);

        TableUtils.dropTable(connectionSource, AdminFingerprint.class, true);
    }

    /**
     * Dropping a table in SQLite also removes its triggers, so after dropTables these statements
     * usually find nothing to drop. IF EXISTS keeps them from failing in that case.
     */
    @Override
    public void dropTriggers(SQLiteDatabase database) throws SQLException {
        if (MANUAL_TRIGGER_ENABLED) {
            database.execSQL("DROP TRIGGER IF EXISTS delete_master_message_queue");
            database.execSQL("DROP TRIGGER IF EXISTS delete_table_log");
            database.execSQL("DROP TRIGGER IF EXISTS delete_slave_message_queue");
        }
    }

    /**
     * Order is tables, then triggers, then indexes. The upgrade's rebuild calls this method before
     * onCreate.
     */
    @Override
    public void dropAll(SQLiteDatabase database) throws SQLException {
        dropTables(database);
        dropTriggers(database);
        dropIndexes(database);
    }

    /**
     * Inserts exactly one default Operator row through the ORMLite DAO. Calling it again inserts
     * another row unless the entity's constraints reject it.
     */
    @Override
    public void createDefaults(SQLiteDatabase database) throws SQLException {
        Dao<Operator, ?> operatorDao = getDao(Operator.class);
        operatorDao.create(Operator.createDefault());
    }

    /**
     * Empty, so no indexes are created by this helper.
     */
    @Override
    public void createIndexes(SQLiteDatabase database) throws SQLException {
    }

    /**
     * Empty, so the index step of dropAll does nothing.
     */
    @Override
    public void dropIndexes(SQLiteDatabase database) throws SQLException {
    }
}
