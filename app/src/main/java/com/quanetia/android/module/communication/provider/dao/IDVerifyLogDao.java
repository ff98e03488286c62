/*
 * Fits the shared DaoUtilities helpers to the IDVerifyLog table, so that this dao can serve as a
 * TableSyncProvider. Each sync method passes itself to one helper, and the helpers keep sync_flag
 * and resolve_state paired: flag 1 with state 2, and any other flag with state 1. Every
 * SQLException is caught and printed, then replaced by a fallback: null, false, the synced flag or
 * zero. A caller cannot tell a failure from an empty result. The table itself is the only state
 * that the methods share.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.IDVerifyLogDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

/**
 * A dao to access the IDVerifyLog table
 */
public class IDVerifyLogDao extends IDVerifyLogDaoImpl implements TableSyncProvider<IDVerifyLog>
{
    /**
     * 获取项目中的操作者的ID
     */
    @Override
    public String getDaoOperator()
    {
        // Same operator id as the other daos in this package.
        return "COMM";
    }

    public IDVerifyLogDao(Context context)
    {
        super(context);
    }

    @Override
    public SilentMessageQueue queryUnsyncInfo()
    {
        try {
            // With a null condition, the range spans the whole table.
            return DaoUtilities.queryUnsyncInfo(this, null);
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure, callers receive null instead of an exception.
            return null;
        }
    }

    @Override
    public SilentMessageQueue querySyncInfo()
    {
        try {
            // Spans the smallest and largest rowid whose resolve_state is 2. For example, synced
            // rows at rowids 3 and 9 give start 3, end 9 and sync key 0, even if rowid 5 is
            // unsynced.
            return DaoUtilities.querySyncInfo(this, null);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int querySyncFlagByRowId(long rowid)
    {
        try {
            return DaoUtilities.querySyncFlagByRowId(this, rowid);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed lookup reports 1, the value this module uses for "synced".
            return BaseEntity.FLAG_SYNCED;
        }
    }

    @Override
    public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
        // This table is not read by pin, so null is returned for every call.
        return null;
    }

    @Override
    public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag)
    {
        try {
            // Returns SQLite rowids, not _id values, with the lowest first. For example, range
            // 1..100, limit 20 and flag 0 give at most the first 20 unsynced rowids in that range.
            return DaoUtilities.queryIdsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<IDVerifyLog> queryUnsyncItemByIds(List<Long> items)
    {
        try {
            // The list holds _id values. Ids whose row already has flag 1 are dropped, so the
            // result can be shorter than the input.
            return DaoUtilities.queryUnsyncItemByIds(this, items);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IDVerifyLog queryItem(IDVerifyLog item)
    {
        try {
            QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
            // The item's identity card must be non-null, or this throws before the query runs.
            // Identity number and date together pick the row.
            queryBuilder.where().eq("identity_number", item.getCitizenIdentityCard().getIdentityNumber()).and().eq("date", item.getDate());
            // queryForFirst yields only the first matching row, or null when no row matches.
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IDVerifyLog queryItemByRowId(long rowId)
    {
        try {
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean insertOrUpdateItem(IDVerifyLog item)
    {
        try {
            // The passed item itself is changed before the insert: its flag is set to 1, its state
            // to 2 and its sync time to now.
            return DaoUtilities.insertOrUpdateItem(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean insertOrUpdateItems(List<IDVerifyLog> item)
    {
        boolean ret = false;
        // A null list throws NullPointerException here, because the loop is outside any try.
        for (IDVerifyLog log : item)
        {
            // The call comes before "||" so short-circuiting never skips an insert. Returns true
            // if any insert succeeded, and false for an empty list.
            ret = insertOrUpdateItem(log) || ret;
        }
        return ret;
    }

    @Override
    public boolean updateSyncFlagById(long id, int syncFlag)
    {
        try {
            // The long id is boxed for idEq. The helper returns true whenever no exception is
            // thrown, even if no row matched or every row already had the flag.
            return DaoUtilities.updateSyncFlagById(this, id, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagByIds(List<Long> id, int syncFlag)
    {
        try {
            return DaoUtilities.updateSyncFlagByIds(this, id, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagByPin(String pin, int syncFlag)
    {
        try {
            return DaoUtilities.updateSyncFlagByPin(this, pin, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagByRowId(long rowId, int syncFlag)
    {
        try {
            // The helper builds the condition on "_id" and then rewrites every "_id" in the
            // statement to "rowid", so this addresses the row by SQLite rowid.
            return DaoUtilities.updateSyncFlagByRowid(this, rowId, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagByRowIds(List<Long> rowIds, int syncFlag)
    {
        try {
            return DaoUtilities.updateSyncFlagByRowids(this, rowIds, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagByRowIdRange(long startRowId, long endRowId, int syncFlag) {
        try {
            // Both ends are included, so range 5..8 covers rowids 5, 6, 7 and 8. Rows already at
            // the target flag are left alone.
            return DaoUtilities.updateSyncFlagByRowidRange(this, startRowId, endRowId, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean updateSyncFlagAsSilent(long startRowId, long endRowId) {
        try {
            // With no extra conditions, each row in the range whose flag is not 1 becomes flag 10
            // with state 1. Synced rows keep their flag.
            return DaoUtilities.updateSyncFlagAsSilent(this, startRowId, endRowId, null);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean resetSyncFlagAsSilent(long startRowId, long endRowId) {
        try {
            // Unlike the call above, synced rows in the range are also moved to flag 10.
            return DaoUtilities.resetSyncFlagAsSilent(this, startRowId, endRowId, null);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean resetUnsyncFlag()
    {
        try {
            // Rows with flag 0 or 10 return to flag 0 with state 1. Rows with flag 1 are kept.
            return DaoUtilities.resetUnsyncFlag(this);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean resetSyncFlag() {
        try {
            // No condition is applied, so every row, synced or not, becomes flag 0 with state 1.
            return DaoUtilities.resetSyncFlag(this);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isForeignItemSyncedForId(long id)
    {
        // IDVerifyLog rows have no foreign item, so the foreign checks always report synced or
        // existing.
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForRowId(long rowId)
    {
        return true;
    }

    @Override
    public boolean isForeignItemExistedForId(long id)
    {
        return true;
    }

    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId)
    {
        // Reports the synced flag to match the true answers given above.
        return BaseEntity.FLAG_SYNCED;
    }

    @Override
    public boolean clearAll()
    {
        try {
            // Every IDVerifyLog row is removed. The boolean from deleteAll is passed on unchanged.
            return DaoUtilities.clearAll(this);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public long countByIdentityNumber(String identityNumber)
    {
        try {
            QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
            // setCountOf makes the query select a count rather than rows, so countOf reads a
            // single number.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("identity_number", identityNumber);

            return countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed count reads as zero matches.
            return 0L;
        }
    }
}
