/*
 * Persists verification picture records through the inherited VerificationPictureDaoImpl and
 * implements TableSyncProvider by handing operations to DaoUtilities, following the same pattern
 * as VerificationLogDao. Each wrapper prints a SQLException and falls back to a fixed answer:
 * false for writes, null for queries, FLAG_UNKNOWN or FLAG_SYNCED for flag lookups, and true for
 * the existence check. The foreign item of a picture is a verification_log row, named in the
 * helper arguments through this table's verification_log_id and the log's _id. queryUnsyncItemById
 * is the one query built here, and it lets its SQLException reach the caller.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.VerificationPictureDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class VerificationPictureDao extends VerificationPictureDaoImpl implements TableSyncProvider<VerificationPicture> {

    public VerificationPictureDao(Context context) {
        super(context);
    }

    /**
     * Also called once per entity by insertOrUpdateItems; false on a SQLException.
     */
    @Override
    public boolean insertOrUpdateItem(VerificationPicture verificationPicture) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, verificationPicture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps the inherited queryByRowId; a SQLException yields null instead of propagating.
     */
    @Override
    public VerificationPicture queryItemByRowId(long rowId) {
        try {
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询未同步的记录
     *
     * @param id 图片记录id
     * @return 未同步时返回该记录，否则返回null
     * @throws SQLException
     */
    public VerificationPicture queryUnsyncItemById(long id) throws SQLException {
        QueryBuilder<VerificationPicture, Long> queryBuilder = getDao().queryBuilder();
        // in with a single id matches like an equality test. Rows whose sync_flag is NULL are not
        // returned, because ne becomes a SQL comparison and NULL compared with FLAG_SYNCED is
        // unknown, not true.
        queryBuilder.where().in("_id", id).and().ne("sync_flag", BaseEntity.FLAG_SYNCED);
        // Takes only the first match, so both a synced picture and an id with no row give null.
        return queryForFirst(queryBuilder.prepare());
    }

    @Override
    public List<VerificationPicture> queryUnsyncItemByIds(List<Long> ids) {
        try {
            return DaoUtilities.queryUnsyncItemByIds(this, ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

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
     * Same rule as in VerificationLogDao: true once any single write succeeds, false for an empty
     * list, and a null list throws NullPointerException. For example, writing two pictures where
     * both fail returns false.
     */
    @Override
    public boolean insertOrUpdateItems(List<VerificationPicture> entities) {
        boolean success = false;
        for (VerificationPicture entity : entities) {
            if (insertOrUpdateItem(entity)) {
                success = true;
            }
        }
        return success;
    }

    /**
     * The summary queries pass null as the helper's second argument; null comes back on a
     * SQLException.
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
     * The arguments name verification_log as the foreign table, verification_log_id here and _id
     * there as the link, and rowid as the column matched against rowId. FLAG_UNKNOWN comes back
     * when the lookup throws.
     */
    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId) {
        try {
            return DaoUtilities.queryForeignItemSyncFlagByRowid(this, "verification_log", "verification_log_id", "_id", "rowid", String.valueOf(rowId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return BaseEntity.FLAG_UNKNOWN;
    }

    /**
     * A SQLException reports FLAG_SYNCED, so an unreadable flag looks synced to the caller.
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
     * The id parameter goes to updateSyncFlagByRowid, so it is treated as a rowid, not passed to
     * updateSyncFlagById.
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
     * Here the picture is matched on _id, with verification_log_id linking it to the log's _id; a
     * SQLException answers true.
     */
    @Override
    public boolean isForeignItemExistedForId(long id) {
        try {
            return DaoUtilities.isForeignItemExisted(this, "verification_log", "verification_log_id", "_id", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long id) {
        try {
            return DaoUtilities.isForeignItemSynced(this, "verification_log", "verification_log_id", "_id", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Differs from isForeignItemSyncedForId only in finding the picture by rowid instead of _id.
     */
    @Override
    public boolean isForeignItemSyncedForRowId(long rowId) {
        try {
            return DaoUtilities.isForeignItemSynced(this, "verification_log", "verification_log_id", "_id", "rowid", String.valueOf(rowId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both reset methods take no range, unlike resetSyncFlagAsSilent above, and report false on a
     * SQLException.
     */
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
     * Answers null for any entity passed in.
     */
    @Override
    public VerificationPicture queryItem(VerificationPicture entity) {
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
