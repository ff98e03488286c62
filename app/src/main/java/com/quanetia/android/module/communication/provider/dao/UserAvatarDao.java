/*
 * Persists user avatar records through the inherited UserAvatarDaoImpl and presents them to the
 * communication module as a TableSyncProvider. Writes and table clearing are handed to
 * DaoUtilities, and each wrapper catches SQLException, prints it and reports false. A caller
 * therefore cannot tell a failed write from one the helper reported as false. The remaining
 * interface methods answer with fixed values (null, false, zero, or true for the foreign-item
 * check) and read or change nothing in the database.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.quanetia.android.db.dao.impl.UserAvatarDaoImpl;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class UserAvatarDao extends UserAvatarDaoImpl implements TableSyncProvider<UserAvatar> {

    public UserAvatarDao(Context context) {
        super(context);
    }

    /**
     * Delegates to DaoUtilities.insertIfNotExists, not to the insert-or-update helper that
     * updateItem uses. The boolean is whatever that helper reports, or false when it throws.
     */
    public boolean insertItem(UserAvatar userAvatar) {
        try {
            return DaoUtilities.insertIfNotExists(this, userAvatar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the same DaoUtilities helper as insertOrUpdateItem below, so the two methods give the
     * same result for the same avatar.
     */
    public boolean updateItem(UserAvatar userAvatar) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, userAvatar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Interface entry point for single-row writes; a SQLException is printed and reported as
     * false.
     */
    @Override
    public boolean insertOrUpdateItem(UserAvatar userAvatar) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, userAvatar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public UserAvatar queryItem(UserAvatar entity) {
        return null;
    }

    @Override
    public UserAvatar queryItemByRowId(long rowId) {
        return null;
    }

    @Override
    public List<UserAvatar> queryUnsyncItemByIds(List<Long> ids) {
        return null;
    }

    @Override
    public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int flags) {
        return null;
    }

    @Override
    public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int flags) {
        return null;
    }

    /**
     * Answers false for any list, including an empty one, without writing any of the entities.
     */
    @Override
    public boolean insertOrUpdateItems(List<UserAvatar> entities) {
        return false;
    }

    @Override
    public SilentMessageQueue queryUnsyncInfo() {
        return null;
    }

    @Override
    public SilentMessageQueue querySyncInfo() {
        return null;
    }

    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId) {
        return 0;
    }

    @Override
    public int querySyncFlagByRowId(long rowId) {
        return 0;
    }

    @Override
    public boolean updateSyncFlagById(long id, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagByIds(List<Long> ids, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagByPin(String pin, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagByRowId(long rowId, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIds(List<Long> rowIds, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagByRowIdRange(long startRowId, long endRowId, int flags) {
        return false;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long startRowId, long endRowId) {
        return false;
    }

    @Override
    public boolean resetUnsyncFlag() {
        return false;
    }

    /**
     * Answers true for every id, while the two foreign-item sync checks below answer false.
     */
    @Override
    public boolean isForeignItemExistedForId(long id) {
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long id) {
        return false;
    }

    @Override
    public boolean isForeignItemSyncedForRowId(long rowId) {
        return false;
    }

    @Override
    public boolean resetSyncFlagAsSilent(long startRowId, long endRowId) {
        return false;
    }

    @Override
    public boolean resetSyncFlag() {
        return false;
    }

    /**
     * Empties the avatar table through DaoUtilities.clearAll and reports false if that throws a
     * SQLException.
     */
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
     * Returns the same "COMM" operator tag as every other DAO in this package.
     */
    @Override
    public String getDaoOperator() {
        return "COMM";
    }

}
