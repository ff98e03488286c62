/*
 * Watches selected tables for inserted and updated rows and reports each change, with its primary
 * key value and rowid, to a subclass. Registration installs row-logging triggers and switches them
 * on through TableSetting. It then starts a background handler thread and subscribes one listener
 * to each watched table's DAO. When a DAO reports a change, the listener posts the table and
 * statement code to BackgroundHandler, which reads and removes the matching log row via
 * queryTableRow and then calls dispatchChange. Public registration, unregistration and the
 * listener's filtering share one lock, and mRegistered gates every step.
 */
package com.quanetia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.DaoInterface;
import com.quanetia.android.db.dao.impl.AbstractDaoImpl;
import com.quanetia.android.db.dao.impl.BiometricImageDaoImpl;
import com.quanetia.android.db.dao.impl.BiometricTemplateDaoImpl;
import com.quanetia.android.db.dao.impl.BlacklistDaoImpl;
import com.quanetia.android.db.dao.impl.CitizenIdentityCardDaoImpl;
import com.quanetia.android.db.dao.impl.IDPhotoDaoImpl;
import com.quanetia.android.db.dao.impl.IDVerifyLogDaoImpl;
import com.quanetia.android.db.dao.impl.PersonnelDaoImpl;
import com.quanetia.android.db.dao.impl.PersonnelPhotoDaoImpl;
import com.quanetia.android.db.dao.impl.TableLogDao;
import com.quanetia.android.db.dao.impl.UserAvatarDaoImpl;
import com.quanetia.android.db.dao.impl.UserProfileDaoImpl;
import com.quanetia.android.db.dao.impl.VerificationLogDaoImpl;
import com.quanetia.android.db.dao.impl.VerificationPictureDaoImpl;
import com.quanetia.android.db.dao.impl.VerifyCombinationDaoImpl;
import com.quanetia.android.db.dao.impl.WhitelistDaoImpl;
import com.quanetia.android.db.entity.TableLog;
import com.quanetia.android.db.entity.TableSetting;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses implement onChange; an instance watches one set of tables at a time, because each
 * registration first tears down the previous one.
 */
public abstract class AbstractTableRowObserver {

    static final String TAG = AbstractTableRowObserver.class.getSimpleName();

    /**
     * Soft reference to the context; each method that needs it returns early once it has been
     * cleared, with deleteTableRow and queryTableRow returning true.
     */
    private SoftReference<Context> mContextRef;

    /**
     * Names of the watched tables, reset to null on unregistration; a null or empty set makes the
     * listener ignore every change.
     */
    private Set<String> mTableFilters;

    /**
     * DAO operator whose own changes are not reported; null or empty excludes nobody.
     */
    private String mExcludedTableOperator;

    /**
     * Table name to DAO, built once and kept across registrations; a filtered table missing from
     * it gets no triggers and no listener, so it is never reported.
     */
    private Map<String, AbstractDaoImpl> mTableToDaoMap;

    /**
     * Receives the Metadata messages on mBackgroundHandlerThread; it is null while unregistered,
     * and the listener then posts nothing.
     */
    private Handler mBackgroundHandler;

    private HandlerThread mBackgroundHandlerThread;

    /**
     * Keeps the filter set and the handler from being swapped while a change is being routed.
     */
    private final Object sLock = new Object();

    private TableLogDao mTableLogDao = null;

    /**
     * Read from the DAO callback thread and the handler thread; it is set only after setup and
     * cleared first on teardown, so callbacks arriving in between are dropped.
     */
    AtomicBoolean mRegistered = new AtomicBoolean(false);

    private AbstractTableRowObserver() {
        // only context
    }

    public AbstractTableRowObserver(Context context) {
        mContextRef = new SoftReference<>(context);
        mRegistered.set(false);
    }

    /**
     * Builds the map only on the first call; if the context is gone the map stays null and
     * registration stops.
     */
    private void initTableToDaoMap() {
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }

        Context context = mContextRef.get();

        if (mTableToDaoMap != null) {
            return;
        }

        mTableToDaoMap = new HashMap<String, AbstractDaoImpl>();
        mTableToDaoMap.put("citizen_identity_card", new CitizenIdentityCardDaoImpl(context));
        mTableToDaoMap.put("id_photo", new IDPhotoDaoImpl(context));
        mTableToDaoMap.put("whitelist", new WhitelistDaoImpl(context));
        mTableToDaoMap.put("blacklist", new BlacklistDaoImpl(context));
        mTableToDaoMap.put("id_verify_log", new IDVerifyLogDaoImpl(context));
        mTableToDaoMap.put("user_profile", new UserProfileDaoImpl(context));
        mTableToDaoMap.put("user_avatar", new UserAvatarDaoImpl(context));
        mTableToDaoMap.put("personnel", new PersonnelDaoImpl(context));
        mTableToDaoMap.put("personnel_photo", new PersonnelPhotoDaoImpl(context));
        mTableToDaoMap.put("biometric_template", new BiometricTemplateDaoImpl(context));
        mTableToDaoMap.put("biometric_image", new BiometricImageDaoImpl(context));
        mTableToDaoMap.put("verify_combination", new VerifyCombinationDaoImpl(context));
        mTableToDaoMap.put("verification_log", new VerificationLogDaoImpl(context));
        mTableToDaoMap.put("verification_picture",
                new VerificationPictureDaoImpl(context));
    }

    /**
     * A SQLException is only logged, so registration still completes.
     */
    private void startTableRowTrigger(String column, String value) {
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }

        Context context = mContextRef.get();
        try {
            TableSetting.setTriggersEnable(context, true, column, value);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Failures are only logged, so unregistration still completes.
     */
    private void stopTableRowTrigger() {
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }

        Context context = mContextRef.get();
        try {
            TableSetting.disableTriggers(context);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private AbstractTableObserver.StmtType convertStatementType(int type) {
        AbstractTableObserver.StmtType stmtType = AbstractTableObserver.StmtType.SELECT;
        if (type == 0) {
            stmtType = AbstractTableObserver.StmtType.INSERT;
        } else if (type == 1) {
            stmtType = AbstractTableObserver.StmtType.UPDATE;
        } else if (type == 2) {
            stmtType = AbstractTableObserver.StmtType.DELETE;
        }
        return stmtType;
    }

    /**
     * Gives the integer codes the column triggers store in statement_type: INSERT 0, UPDATE 1,
     * DELETE 2, anything else -1.
     */
    private int convertStatementType(AbstractTableObserver.StmtType type) {
        int stmtType = -1;
        if (type == AbstractTableObserver.StmtType.INSERT) {
            stmtType = 0;
        } else if (type == AbstractTableObserver.StmtType.DELETE) {
            stmtType = 2;
        } else if (type == AbstractTableObserver.StmtType.UPDATE) {
            stmtType = 1;
        }
        return stmtType;
    }

    /**
     * Called on the background handler thread, not on the thread that changed the row; stmtType is
     * 0 for insert or 1 for update, and primaryKeyValue and rowid come from the consumed log row.
     */
    abstract public void onChange(String tableName, int stmtType, String primaryKeyValue,
            long rowid);

    /**
     * Removes every log row for metadata.tableName, whatever its type or processed flag, and
     * returns false when none was deleted; an empty table name or a cleared context counts as
     * success.
     */
    final boolean deleteTableRow(Metadata metadata)
            throws SQLException {
        if (TextUtils.isEmpty(metadata.tableName)) {
            return true;
        }
        if (mContextRef == null || mContextRef.get() == null) {
            return true;
        }

        boolean success = true;
        Context context = mContextRef.get();
        if (mTableLogDao == null) {
            mTableLogDao = new TableLogDao(context);
        }
        DeleteBuilder<TableLog, Long> deleteBuilder = mTableLogDao.deleteBuilder();
        deleteBuilder.where().eq("table_name", metadata.tableName);
        int count = mTableLogDao.delete(deleteBuilder.prepare());
        success = count <= 0 ? false : true;
        return success;
    }

    /**
     * Matches unprocessed log rows by table name and statement code and throws SQLException when
     * there are none. Example: metadata {personnel, 1} matches the first row with table_name
     * personnel, statement_type 1 and processed 0. That row is deleted, so each logged change is
     * consumed once, and the method returns false if the delete removed nothing.
     */
    final boolean queryTableRow(Metadata metadata)
            throws SQLException {
        if (TextUtils.isEmpty(metadata.tableName)) {
            return true;
        }
        if (mContextRef == null || mContextRef.get() == null) {
            return true;
        }

        boolean success = true;
        Context context = mContextRef.get();
        if (mTableLogDao == null) {
            mTableLogDao = new TableLogDao(context);
        }
        QueryBuilder<TableLog, Long> queryBuilder = mTableLogDao.queryBuilder();
        queryBuilder.where().eq("table_name", metadata.tableName).and()
                .eq("statement_type", metadata.stmtType).and()
                .eq("processed", 0);
        TableLog tableLog = mTableLogDao.queryForFirst(queryBuilder.prepare());
        if (tableLog == null) {
            throw new SQLException("No table log for " + metadata.tableName);
        }
        // Overwrites metadata in place so the caller can pass it straight to dispatchChange.
        metadata.tableName = tableLog.getTableName();
        metadata.primaryKeyValue = tableLog.getPrimaryKeyValue();
        metadata.rowid = tableLog.getModifiedRowid();
        metadata.stmtType = tableLog.getStatementType();
        int count = mTableLogDao.delete(tableLog);
        success = count <= 0 ? false : true;
        return success;
    }

    /**
     * Drops changes whose message was queued before unregistration.
     */
    final void dispatchChange(Metadata metadata) {
        if (!mRegistered.get()) {
            return;
        }

        onChange(metadata.tableName, metadata.stmtType, metadata.primaryKeyValue, metadata.rowid);
    }

    /**
     * Carries the table name and statement code from the listener to the handler thread;
     * queryTableRow then fills it with the log row's values.
     */
    class Metadata {

        String tableName;

        int stmtType;

        String primaryKeyValue;

        long rowid;
    }

    /**
     * Decides only whether a DAO change is reported and hands the log-table work to the background
     * thread, so the DAO's calling thread never reads the log.
     */
    private AbstractDaoImpl.ContentObserver tableRowChangedListener = new AbstractDaoImpl
            .ContentObserver() {

        @Override
        public void onChange(String operator, String table, int stmtType, boolean self) {
            Log.i(TAG, "onChange" + ":" + table + "," + stmtType + "," + self + "," + operator);
            if (!mRegistered.get()) {
                return;
            }

            synchronized (sLock) {
                // Delete statements are not reported.
                if (stmtType == DaoInterface.STMT_DELETE) {
                    return;
                }
                if (mTableFilters == null || mTableFilters.isEmpty()) {
                    return;
                }

                // Changes by the excluded operator are dropped; the name match ignores case.
                if (!TextUtils.isEmpty(mExcludedTableOperator) && mExcludedTableOperator
                        .equalsIgnoreCase(operator)) {
                    return;
                }

                if (mTableFilters.contains(table)) {
                    AbstractTableObserver.StmtType sqlStmtType = AbstractTableObserver
                            .StmtType.SELECT;
                    // Only inserts and updates are forwarded; any other DAO code becomes SELECT
                    // and is dropped below.
                    if (stmtType == DaoInterface.STMT_INSERT) {
                        sqlStmtType = AbstractTableObserver.StmtType.INSERT;
                    } else if (stmtType == DaoInterface.STMT_UPDATE) {
                        sqlStmtType = AbstractTableObserver.StmtType.UPDATE;
                    } else {
                        sqlStmtType = AbstractTableObserver.StmtType.SELECT;
                    }

                    // Message 0 asks BackgroundHandler to read the matching log row and then
                    // dispatch it.
                    if (sqlStmtType != AbstractTableObserver.StmtType.SELECT
                            && mBackgroundHandler != null) {
                        Metadata meta = new Metadata();
                        meta.tableName = table;
                        // For example an update becomes code 1, the statement_type the update
                        // trigger writes.
                        meta.stmtType = convertStatementType(sqlStmtType);
                        mBackgroundHandler.sendMessage(
                                mBackgroundHandler.obtainMessage(0, meta));
                    }
                }
            }
        }
    };

    /**
     * operator is the DAO operator whose own changes are ignored, column the column the
     * triggers log and watch, columnValue the column value a row must hold to be logged.
     */
    private void registerTableRowChangedListener(String operator, String column,
            String columnValue, Set<String> tableFilters) {
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }

        // Tearing down first makes a second register call replace the table set rather than add to
        // it.
        unregisterTableRowChangedListener();
        mExcludedTableOperator = operator;
        mTableFilters = tableFilters;
        initTableToDaoMap();
        // With no usable tables it stops here, leaving the observer unregistered.
        if (mTableFilters == null || mTableFilters.isEmpty() || mTableToDaoMap == null) {
            return;
        }

        SQLiteDatabase database = WorkDatabaseHelper.getHelper(mContextRef.get())
                .getWritableDatabase();
        for (String table : mTableFilters) {
            if (!mTableToDaoMap.containsKey(table)) {
                continue;
            }
            // Without a column TriggerLogManager creates the triggers; with one,
            // ColumnTriggerLogManager creates triggers that log that column and fire only while
            // table_setting holds a matching value.
            if (TextUtils.isEmpty(column)) {
                TriggerLogManager.getInstance(database, table).create();
            } else {
                ColumnTriggerLogManager.getInstance(database, table, column).create();
            }
        }
        // Triggers are created before they are enabled, and both happen before any DAO listener is
        // attached.
        startTableRowTrigger(column, columnValue);

        mBackgroundHandlerThread = new HandlerThread(TAG);
        mBackgroundHandlerThread.start();
        mBackgroundHandler = new BackgroundHandler(this, mBackgroundHandlerThread.getLooper());
        for (String table : mTableFilters) {
            AbstractDaoImpl daoImpl = mTableToDaoMap.get(table);
            if (daoImpl != null) {
                daoImpl.registerObserver(tableRowChangedListener);
            }
        }
        // Set last so that DAO callbacks arriving during setup fail the listener's first check.
        mRegistered.set(true);
    }

    private void unregisterTableRowChangedListener() {
        // getAndSet makes a repeated call, or one with nothing registered, return at once.
        if (!mRegistered.getAndSet(false)) {
            return;
        }

        if (mTableFilters != null && mTableToDaoMap != null) {
            for (String table : mTableFilters) {
                AbstractDaoImpl daoImpl = mTableToDaoMap.get(table);
                if (daoImpl != null) {
                    daoImpl.unregisterObserver(tableRowChangedListener);
                }
            }
        }
        // Listeners come off first, then the triggers are switched off, then the thread quits;
        // quit discards queued messages, so changes not yet handled stay in the log table.
        stopTableRowTrigger();
        if (mBackgroundHandlerThread != null) {
            mBackgroundHandlerThread.quit();
            mBackgroundHandlerThread = null;
        }
        // The DAO map is kept for the next registration; only per-registration state is cleared.
        mBackgroundHandler = null;
        mTableFilters = null;
        mExcludedTableOperator = null;
    }

    /**
     * A null filter or empty name gives an empty set, so the call only unregisters.
     */
    public void registerTableRowObserver(String operator, String column, String columnValue,
            TableFilter tableFilter) {
        synchronized (sLock) {
            Set<String> filters = new HashSet<String>();
            if (tableFilter != null && !TextUtils.isEmpty(tableFilter.getTableName())) {
                filters.add(tableFilter.getTableName());
            }

            registerTableRowChangedListener(operator, column, columnValue, filters);
        }
    }

    /**
     * Duplicate names collapse in the set; null entries and empty names are skipped.
     */
    public void registerTableRowObserver(String operator, String column, String columnValue,
            TableFilterList tableFilterList) {
        synchronized (sLock) {
            Set<String> filters = new HashSet<String>();
            if (tableFilterList != null && !tableFilterList.isEmpty()) {
                for (TableFilter filter : tableFilterList) {
                    if (filter != null && !TextUtils.isEmpty(filter.getTableName())) {
                        filters.add(filter.getTableName());
                    }
                }
            }
            registerTableRowChangedListener(operator, column, columnValue, filters);
        }
    }

    /**
     * Has no effect when nothing is registered.
     */
    public void unregisterTableRowObserver() {
        synchronized (sLock) {
            unregisterTableRowChangedListener();
        }
    }

}
