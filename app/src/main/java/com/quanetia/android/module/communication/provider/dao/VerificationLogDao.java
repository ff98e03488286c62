/*
 * Persists verification log records through the inherited VerificationLogDaoImpl and implements
 * the TableSyncProvider contract by delegating operations to DaoUtilities helpers. Each wrapper
 * catches SQLException, prints it and falls back to a fixed answer chosen per method: false for
 * writes, null for queries, FLAG_UNKNOWN for the foreign item's flag, FLAG_SYNCED for the row's
 * own flag, and true for the existence check. The foreign-item lookups name personnel and its pin
 * column in their arguments, matching this table on _id or rowid depending on the method.
 * countByUserProfileId adds a count of the logs that carry one user profile id.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.VerificationLogDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class VerificationLogDao extends VerificationLogDaoImpl implements TableSyncProvider<VerificationLog> {

    public VerificationLogDao(Context context) {
        super(context);
    }

    /**
     * Also what insertOrUpdateItems calls once per entity, so a failure here affects only that one
     * entity's result.
     */
    @Override
    public boolean insertOrUpdateItem(VerificationLog verificationLog) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, verificationLog);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps the inherited queryByRowId; a SQLException turns into null instead of propagating, so
     * callers must handle null.
     */
    @Override
    public VerificationLog queryItemByRowId(long rowId) {
        try {
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<VerificationLog> queryUnsyncItemByIds(List<Long> ids) {
        try {
            return DaoUtilities.queryUnsyncItemByIds(this, ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * startRowId, endRowId, limit and flags are passed through unchanged; the bounds and flag
     * matching are left to DaoUtilities.
     */
    @Override
    public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int flags) {
        try {
            return DaoUtilities.queryPinsBySyncFlag(this, startRowId, endRowId, limit, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int flags) {
        try {
            return DaoUtilities.queryIdsBySyncFlag(this, startRowId, endRowId, limit, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes entities one by one and returns true once any single write succeeded, so true does
     * not mean every entity was written. For example, three entities where only the second fails
     * still give true. An empty list gives false, and a null list throws NullPointerException. No
     * transaction is opened here around the loop.
     */
    @Override
    public boolean insertOrUpdateItems(List<VerificationLog> entities) {
        boolean success = false;
        for (VerificationLog entity : entities) {
            if (insertOrUpdateItem(entity)) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Both summary queries pass null as the helper's second argument; a SQLException yields null
     * instead of a queue object.
     */
    @Override
    public SilentMessageQueue queryUnsyncInfo() {
        try {
            return DaoUtilities.queryUnsyncInfo(this, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public SilentMessageQueue querySyncInfo() {
        try {
            return DaoUtilities.querySyncInfo(this, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The arguments name personnel as the foreign table, pin on both sides, and rowid as the
     * column matched against rowId, which is passed as a string. On SQLException the answer is
     * FLAG_UNKNOWN rather than a real flag.
     */
    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId) {
        try {
            return DaoUtilities.queryForeignItemSyncFlagByRowid(this, "personnel", "pin", "pin", "rowid", String.valueOf(rowId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return BaseEntity.FLAG_UNKNOWN;
    }

    /**
     * A failed lookup reports FLAG_SYNCED, so a row whose flag cannot be read looks synced to the
     * caller.
     */
    @Override
    public int querySyncFlagByRowId(long rowId) {
        try {
            return DaoUtilities.querySyncFlagByRowId(this, rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return BaseEntity.FLAG_SYNCED;
    }

    @Override
    public boolean updateSyncFlagById(long id, int flags) {
        try {
            return DaoUtilities.updateSyncFlagById(this, id, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateSyncFlagByIds(List<Long> ids, int flags) {
        try {
            return DaoUtilities.updateSyncFlagByIds(this, ids, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateSyncFlagByPin(String pin, int flags) {
        try {
            return DaoUtilities.updateSyncFlagByPin(this, pin, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The parameter is named id but goes to updateSyncFlagByRowid, the rowid variant, not to
     * updateSyncFlagById above.
     */
    @Override
    public boolean updateSyncFlagByRowId(long id, int flags) {
        try {
            return DaoUtilities.updateSyncFlagByRowid(this, id, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIds(List<Long> rowIds, int flags) {
        try {
            return DaoUtilities.updateSyncFlagByRowids(this, rowIds, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIdRange(long startRowId, long endRowId, int flags) {
        try {
            return DaoUtilities.updateSyncFlagByRowidRange(this, startRowId, endRowId, flags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long startRowId, long endRowId) {
        try {
            return DaoUtilities.updateSyncFlagAsSilent(this, startRowId, endRowId, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resetSyncFlagAsSilent(long startRowId, long endRowId) {
        try {
            return DaoUtilities.resetSyncFlagAsSilent(this, startRowId, endRowId, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches this log by _id, unlike queryForeignItemSyncFlagByRowId, which matches on rowid; a
     * SQLException answers true.
     */
    @Override
    public boolean isForeignItemExistedForId(long id) {
        try {
            return DaoUtilities.isForeignItemExisted(this, "personnel", "pin", "pin", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long id) {
        try {
            return DaoUtilities.isForeignItemSynced(this, "personnel", "pin", "pin", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as isForeignItemSyncedForId, but the log row is found by rowid instead of _id.
     */
    @Override
    public boolean isForeignItemSyncedForRowId(long rowId) {
        try {
            return DaoUtilities.isForeignItemSynced(this, "personnel", "pin", "pin", "rowid", String.valueOf(rowId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resetUnsyncFlag() {
        try {
            return DaoUtilities.resetUnsyncFlag(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resetSyncFlag() {
        try {
            return DaoUtilities.resetSyncFlag(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean clearAll() {
        try {
            return DaoUtilities.clearAll(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 统计用户的Verify Log数量
     */
    public long countByUserProfileId(long userProfileId) {
        try {
            // setCountOf(true) turns the prepared query into a row count instead of a row fetch;
            // countOf rejects a prepared query not built this way.
            QueryBuilder<VerificationLog, Long> queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("user_profile_id", userProfileId);
            return countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On SQLException the count is 0, the same value a user with no logs gets.
        return 0;
    }

    @Override
    public VerificationLog queryItem(VerificationLog entity) {
        return null;
    }

    /**
     * Same "COMM" operator tag as the other DAOs in this package.
     */
    @Override
    public String getDaoOperator() {
        return "COMM";
    }
}
