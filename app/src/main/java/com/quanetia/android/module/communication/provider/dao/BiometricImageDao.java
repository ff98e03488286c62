/*
 * Gives the communication module sync-state access to biometric image rows. Most TableSyncProvider
 * methods pass this DAO to DaoUtilities and add a fallback value when an SQLException is caught
 * and printed. The fallbacks differ on purpose: a failed flag lookup reports FLAG_SYNCED, a failed
 * foreign existence check reports true, and other failures report null or false. Rows are
 * identified by the triple (pin, type, index), and insertOrUpdateItem uses that key to reuse the
 * _id of a stored row. Foreign-item checks tie a row's pin to the personnel table.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.BiometricImageDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

/**
 *
 * 通用数据表sync_info操作类
 */
public class BiometricImageDao extends BiometricImageDaoImpl implements TableSyncProvider<BiometricImage> {
    public BiometricImageDao(Context context) {
        super(context);
    }

    @Override
    public String getDaoOperator() {
        return "COMM";
    }

    @Override
    public SilentMessageQueue queryUnsyncInfo() {
        try {
            // Passes null where querySyncInfoByPin passes a "pin=?" clause and its argument, so
            // the summary covers the whole table.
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
        // On failure this reports FLAG_SYNCED, so a lookup that fails looks like a row that needs
        // no further sync.
        return BaseEntity.FLAG_SYNCED;
    }

    @Override
    public int queryForeignItemSyncFlagByRowId(long rowId) {
        try {
            // Names the personnel table and the pin column on both sides, and selects this table's
            // row by rowid. A failure gives FLAG_UNKNOWN, which is kept apart from both the synced
            // and unsynced states.
            return DaoUtilities.queryForeignItemSyncFlagByRowid(this, "personnel",
                    "pin", "pin", "rowid", String.valueOf(rowId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return BaseEntity.FLAG_UNKNOWN;
    }

    @Override
    public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
        try {
            return DaoUtilities.queryPinsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null means the query failed; callers have to check for it before they iterate.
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
    public List<BiometricImage> queryUnsyncItemByIds(List<Long> ids) {
        try {
            return DaoUtilities.queryUnsyncItemByIds(this, ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BiometricImage queryItem(BiometricImage item) {
        try {
            QueryBuilder<BiometricImage, Long> queryBuilder = queryBuilder();
            // The triple (pin, type, index) is the logical key. If several rows share it, only the
            // first returned row is used.
            queryBuilder.where().eq("pin", item.getPin()).and()
                    .eq("type", item.getType()).and()
                    .eq("index", item.getIndex());
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public BiometricImage queryItemByRowId(long rowId) {
        try {
            // Null covers both a missing row and a failed query.
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean insertOrUpdateItem(BiometricImage item) {
        // Runs outside the try because queryItem catches its own exceptions and returns null on
        // failure. On a match, the stored row's _id is copied onto the item before
        // DaoUtilities.insertOrUpdateItem; with no match, the item's own id is left as it was.
        BiometricImage originalItem = queryItem(item);
        if(originalItem != null){
            item.setId(originalItem.getId());
        }
        try {
            return DaoUtilities.insertOrUpdateItem(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean insertOrUpdateItems(List<BiometricImage> items){
        boolean result = false;
        for(BiometricImage item : items){
            // insertOrUpdateItem is evaluated first, so every item is written even after an
            // earlier success. Example: per-item results false, true, false give true. An empty
            // list gives false.
            if(insertOrUpdateItem(item) || result){
                result = true;
            }
        }

        return result;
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
    public boolean updateSyncFlagByRowIdRange(long startRowId, long endRowId, int syncFlag) {
        try {
            return DaoUtilities.updateSyncFlagByRowidRange(this, startRowId, endRowId, syncFlag);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long startRowId, long endRowId) {
        try {
            // The trailing null is the same empty filter argument that queryUnsyncInfo passes.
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

    @Override
    public boolean isForeignItemExistedForId(long id) {
        try {
            // Checks whether this row's pin has a matching personnel row, selecting this row by
            // _id rather than by rowid.
            return DaoUtilities.isForeignItemExisted(this, "personnel",
                    "pin", "pin", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On failure this reports that the personnel row exists, the opposite of the false
        // returned by the two synced checks below.
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long id) {
        try {
            // Same personnel and pin link as above; the row is chosen by _id here and by rowid in
            // isForeignItemSyncedForRowId.
            return DaoUtilities.isForeignItemSynced(this, "personnel",
                    "pin", "pin", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isForeignItemSyncedForRowId(long rowId) {
        try {
            return DaoUtilities.isForeignItemSynced(this, "personnel",
                    "pin", "pin", "rowid", String.valueOf(rowId));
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
    public boolean clearAll(){
        try {
            return DaoUtilities.clearAll(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public List<BiometricImage> queryUnsyncFacePhotoByIds(List<Long> ids) {
        try {
            QueryBuilder<BiometricImage, Long> queryBuilder = queryBuilder();
            // Restricts the ids to face-type images that are not yet synced, so any id in the list
            // that points to another type, or to a synced row, is dropped.
            queryBuilder.where().in("_id", ids).and()
                    .eq("type", BiometricTemplate.TYPE_FACE).and()
                    .ne("sync_flag", BaseEntity.FLAG_SYNCED);
            return query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteBiometricImage(BiometricImage image) {
        try {
            String pin = image.getPin();
            int type = image.getType();
            int index = image.getIndex();
            DeleteBuilder<BiometricImage, Long> deleteBuilder = deleteBuilder();
            // The delete removes every row matching (pin, type, index), not only the first, and
            // returns true when at least one row went.
            deleteBuilder.where().eq("pin", pin).and()
                    .eq("type", type).and()
                    .eq("index", index);
            int num = delete(deleteBuilder.prepare());
            return (num > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public SilentMessageQueue querySyncInfoByPin(String pin) {
        try {
            // The pin is bound to the "?" placeholder instead of being joined into the clause
            // text.
            return DaoUtilities.querySyncInfo(this, "pin=?", pin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<BiometricImage> queryDataByPin(String pin) {
        try {
            QueryBuilder<BiometricImage, Long> builder = queryBuilder();
            builder.where().eq("pin", pin);
            // Only _data is selected, so the returned objects have no other fields filled except
            // the id column that ORMLite adds on its own.
            builder.selectColumns("_data");
            return query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean insertItem(BiometricImage item) {
        try {
            // Unlike insertOrUpdateItem, insertItem and updateItem do not look up the (pin, type,
            // index) key first, so only the id the item already carries decides which row is
            // affected.
            return DaoUtilities.insertIfNotExists(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateItem(BiometricImage item) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String queryData(BiometricImage item) {
        try {
            QueryBuilder<BiometricImage, Long> builder = queryBuilder();
            builder.where().eq("pin", item.getPin()).and()
                    .eq("type", item.getType()).and()
                    .eq("index", item.getIndex());
            // Loads only the payload column for the first row matching the key.
            builder.selectColumns("_data");
            BiometricImage image = queryForFirst(builder.prepare());
            // Null is returned both when no row matches and when the query fails.
            if (image != null) {
                return image.getData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
