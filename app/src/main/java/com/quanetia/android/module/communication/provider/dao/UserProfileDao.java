/*
 * Persists user profile records through the inherited UserProfileDaoImpl and exposes them to the
 * communication module as a TableSyncProvider. Single-row insert, update, delete and table
 * clearing are thin wrappers that print any SQLException and report false. The sync-flag methods
 * of the interface answer with fixed values and touch no rows. queryNonPersonnelUserProfile is the
 * one query with its own SQL. It runs a raw select, maps the rows back to UserProfile objects
 * through the DAO's raw row mapper, and closes the result set in a finally block, letting a
 * SQLException reach the caller instead of swallowing it.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.quanetia.android.db.dao.impl.UserProfileDaoImpl;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class UserProfileDao extends UserProfileDaoImpl implements TableSyncProvider<UserProfile> {

    public UserProfileDao(Context context) {
        super(context);
    }

    /**
     * Uses DaoUtilities.insertIfNotExists rather than the insert-or-update helper that updateItem
     * calls; false comes back on a SQLException.
     */
    public boolean insertItem(UserProfile userProfile) {
        try {
            return DaoUtilities.insertIfNotExists(this, userProfile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same helper as insertOrUpdateItem, so both give the same result for the same profile.
     */
    public boolean updateItem(UserProfile userProfile) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, userProfile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * delete returns the number of rows removed, so a profile with no stored row yields false, as
     * does a SQLException.
     */
    public boolean deleteItem(UserProfile userProfile) {
        try {
            return delete(userProfile) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean insertOrUpdateItem(UserProfile userProfile) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, userProfile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public UserProfile queryItem(UserProfile entity) {
        return null;
    }

    @Override
    public UserProfile queryItemByRowId(long rowId) {
        return null;
    }

    @Override
    public List<UserProfile> queryUnsyncItemByIds(List<Long> ids) {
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

    @Override
    public boolean insertOrUpdateItems(List<UserProfile> entities) {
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
     * Returns every user_profile row whose _id is not referenced by any personnel.user_profile_id.
     * For example, profiles 1, 2 and 3 with personnel rows holding 2 and NULL yield profiles 1 and
     * 3. Unlike the other methods here it declares SQLException and does not catch it.
     */
    public List<UserProfile> queryNonPersonnelUserProfile() throws SQLException {
        GenericRawResults<UserProfile> rawResults = null;
        try {
            // Under SQL NOT IN rules, a single NULL user_profile_id in personnel would make the
            // condition unknown for every profile, so NULL values are left out of the subquery.
            rawResults = queryRaw(String.format(
                    "select u.* from %s u where u.%s not in (select p.%s from %s p where p.%s is not null)",
                    "user_profile", "_id", "user_profile_id", "personnel", "user_profile_id"), getDao().getRawRowMapper());
            // Guard for a null result from queryRaw; the finally block then has nothing to close
            // and null is returned to the caller.
            if (rawResults == null) {
                return null;
            }
            // getResults reads all remaining rows into a list before the finally block closes the
            // underlying cursor.
            return rawResults.getResults();
        } finally {
            // Closing in finally releases the cursor whether getResults succeeded or threw. An
            // IOException from close is printed and does not replace the returned list or a
            // pending SQLException.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same "COMM" operator tag as the other DAOs in this package.
     */
    @Override
    public String getDaoOperator() {
        return "COMM";
    }

}
