/*
 * Adapts the whitelist table to the sync-provider contract that the communication module drives.
 * Most methods pass this DAO to the shared DaoUtilities helpers. On an SQLException they print the
 * stack trace and return a fallback: null, false, or FLAG_SYNCED. Records are matched by the
 * identity_number column. queryItem finds an existing row, and insertOrUpdateItem copies that
 * row's id onto the incoming object before writing, so a known identity number updates its row in
 * place. The foreign-item hooks return fixed values, and extra helpers delete by identity number,
 * count verification-log rows and count the table.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.WhitelistDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class WhitelistDao extends WhitelistDaoImpl implements TableSyncProvider<Whitelist> {

    public WhitelistDao(Context context) {
        super(context);
    }

    @Override
    public SilentMessageQueue queryUnsyncInfo() {
        try {
            // A failed query returns null, the same as the other query methods here, so callers
            // must null-check the queue before reading it.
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

    @Override
    public int querySyncFlagByRowId(long rowId) {

        try {
            return DaoUtilities.querySyncFlagByRowId(this, rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On a query failure the row is reported as FLAG_SYNCED, not as an error value.
        return BaseEntity.FLAG_SYNCED;
    }


    @Override
    public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
        try {
            return DaoUtilities.queryPinsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {

        try {
            return DaoUtilities.queryIdsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<Whitelist> queryUnsyncItemByIds(List<Long> ids) {
        try {
            return DaoUtilities.queryUnsyncItemByIds(this, ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Whitelist queryItem(Whitelist whitelist) {
        try {
            // The lookup compares only identity_number, and queryForFirst keeps the first match.
            // Other fields of the argument are ignored, and the method returns null when nothing
            // matches or the query fails.
            QueryBuilder<Whitelist, Long> queryBuilder = queryBuilder();
            Where<Whitelist, Long> where = queryBuilder.where();
            where.eq("identity_number", whitelist.getIdentityNumber());
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Whitelist queryItemByRowId(long rowId) {
        try {
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean insertOrUpdateItem(Whitelist whitelist) {
        // The existing row is resolved before the write. For example, if row 7 holds identity
        // number X, a new Whitelist for X with no id is given id 7, so the helper updates row 7
        // instead of adding a duplicate.
        Whitelist preObj = queryItem(whitelist);
        if (preObj != null) {
            whitelist.setId(preObj.getId());
        }
        try {
            return DaoUtilities.insertOrUpdateItem(this, whitelist);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isForeignItemExistedForId(long id) {
        // Whitelist rows are reported as having their foreign item, whatever id is given. The two
        // methods below likewise report it as synced.
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long rowId) {
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForRowId(long rowId) {
        return true;
    }

    @Override
    public boolean insertOrUpdateItems(List<Whitelist> whitelists) {
        // Returns true if at least one item was stored. insertOrUpdateItem is evaluated before the
        // || check, so every item is still written after the first success. For example, results
        // false, true, false give true, and an empty list gives false.
        boolean isSucceed = false;
        for (Whitelist whitelist : whitelists) {
            if (insertOrUpdateItem(whitelist) || isSucceed) {
                isSucceed = true;
            }
        }

        return isSucceed;
    }

    @Override
    public boolean updateSyncFlagById(long id, int syncFlag) {

        try {
            return DaoUtilities.updateSyncFlagById(this, id, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagByIds(List<Long> ids, int syncFlag) {
        try {
            return DaoUtilities.updateSyncFlagByIds(this, ids, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public boolean updateSyncFlagByPin(String pin, int syncFlag) {
        try {
            return DaoUtilities.updateSyncFlagByPin(this, pin, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagByRowId(long rowId, int syncFlag) {
        try {
            return DaoUtilities.updateSyncFlagByRowid(this, rowId, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIds(List<Long> rowIds, int syncFlag) {
        try {
            return DaoUtilities.updateSyncFlagByRowids(this, rowIds, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIdRange(long rowIdFrom, long rowIdTo, int syncFlag) {

        try {
            return DaoUtilities.updateSyncFlagByRowidRange(this, rowIdFrom, rowIdTo, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long rowIdFrom, long rowIdTo) {
        try {
            // Flags the rows from rowIdFrom to rowIdTo for silent sync. resetSyncFlagAsSilent
            // below reverses this for the same range.
            return DaoUtilities.updateSyncFlagAsSilent(this, rowIdFrom, rowIdTo, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public boolean resetSyncFlagAsSilent(long rowIdFrom, long rowIdTo) {
        try {
            return DaoUtilities.resetSyncFlagAsSilent(this, rowIdFrom, rowIdTo, null);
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

    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId) {
        // Fixed value, which matches the foreign-item checks above.
        return BaseEntity.FLAG_SYNCED;
    }

    @Override
    public String getDaoOperator() {
        // The operator tag is a fixed string for every call.
        return "COMM";
    }

    /**
     * Delete whitelists according to the list of identity numbers.
     *
     * @param identityNumbers identity numbers
     * @return true if delete successfully, otherwise false.
     */
    public boolean deleteByIdentityNumbers(List<String> identityNumbers) {

        boolean isSucceed = false;
        try {

            // The IN clause matches any of the given identity numbers. Success requires at least
            // one deleted row, so a list that matches nothing yields false.
            DeleteBuilder<Whitelist, Long> deleteBuilder = deleteBuilder();
            Where<Whitelist, Long> where = deleteBuilder.where();
            where.in("identity_number", identityNumbers);
            isSucceed = delete(deleteBuilder.prepare()) > 0;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSucceed;
    }

    public long getIDVerifyLogCount(String identityNumber) {
        try {
            // The count comes from the separate id_verify_log table, with the identity number
            // bound as a parameter. Zero is returned both when no rows exist and when the query
            // fails.
            return queryRawValue("select count(_id) from id_verify_log where identity_number=?", identityNumber);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public boolean insertItem(Whitelist whitelist) {
        try {
            // Unlike insertOrUpdateItem, there is no identity-number lookup first, so the helper
            // decides on its own whether the row already exists.
            return DaoUtilities.insertIfNotExists(this, whitelist);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateItem(Whitelist whitelist) {
        try {
            // No identity lookup happens here either, so whatever id the object already carries
            // decides which row is written.
            return DaoUtilities.insertOrUpdateItem(this, whitelist);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public long count() throws SQLException {
        // Counts the _id column of every row. Unlike the other methods, this one lets SQLException
        // reach the caller.
        QueryBuilder<Whitelist, Long> queryBuilder = queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.selectColumns("_id");
        return countOf(queryBuilder.prepare());
    }

}
