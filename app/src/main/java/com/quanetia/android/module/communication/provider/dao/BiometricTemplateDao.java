/*
 * Gives the communication module sync-state access to biometric template rows, with the same
 * TableSyncProvider delegation to DaoUtilities and the same fallbacks on a caught SQLException as
 * the image DAO. Templates are keyed by (pin, type, index); insertOrUpdateItem copies the _id of a
 * stored match so the write goes to that row. On top of the sync contract, the class adds helpers
 * that read only rows with valid = 1, and deletes that go from one exact template up to every
 * template of a pin. countByType builds a count query instead of loading rows.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.BiometricTemplateDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

/**
 * Each foreign-item check links a template's pin to the personnel table.
 */
public class BiometricTemplateDao extends BiometricTemplateDaoImpl implements TableSyncProvider<BiometricTemplate> {
    public BiometricTemplateDao(Context context) {
        super(context);
    }

    @Override
    public String getDaoOperator() {
        return "COMM";
    }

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
            // Names the personnel table and the pin column on both sides, and selects the template
            // by rowid. A failure gives FLAG_UNKNOWN instead of a definite state.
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
        // Null means the query failed, as opposed to an empty list of pins.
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
    public List<BiometricTemplate> queryUnsyncItemByIds(List<Long> ids) {
        try {
            return DaoUtilities.queryUnsyncItemByIds(this, ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BiometricTemplate queryItem(BiometricTemplate item) {
        try {
            QueryBuilder<BiometricTemplate, Long> queryBuilder = queryBuilder();
            // The triple (pin, type, index) identifies a template. Only the first matching row is
            // returned if duplicates exist.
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
    public BiometricTemplate queryItemByRowId(long rowId) {
        try {
            // Null covers both a missing row and a failed query.
            return queryByRowId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean insertOrUpdateItem(BiometricTemplate item) {
        // Called outside the try because queryItem catches its own exceptions. A found row's _id
        // is copied onto the incoming template before DaoUtilities.insertOrUpdateItem; without a
        // match, the item's id stays unchanged.
        BiometricTemplate originalItem = queryItem(item);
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
    public boolean insertOrUpdateItems(List<BiometricTemplate> items){
        boolean result = false;
        for(BiometricTemplate item : items){
            // The write comes before the result check, so every template is written. The result is
            // true if any single write succeeded; an empty list gives false.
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
            return DaoUtilities.isForeignItemExisted(this, "personnel",
                    "pin", "pin", "_id", String.valueOf(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On failure the personnel row is reported as existing, which differs from the false
        // fallback of the synced checks.
        return true;
    }

    @Override
    public boolean isForeignItemSyncedForId(long id) {
        try {
            // The row is selected by _id here and by rowid in isForeignItemSyncedForRowId; both
            // use the personnel and pin link.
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

    public List<BiometricTemplate> queryUnsyncBiometricTemplateByPin(String pin) {
        try {
            QueryBuilder<BiometricTemplate, Long> queryBuilder = queryBuilder();
            // Returns valid templates of the pin that are not yet marked synced; rows with valid
            // other than 1 are left out even when they are unsynced.
            queryBuilder.where().eq("pin", pin).and()
                    .eq("valid", 1).and()
                    .ne("sync_flag", BaseEntity.FLAG_SYNCED);
            return query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<BiometricTemplate> queryTemplateByPin(String pin) {
        try {
            QueryBuilder<BiometricTemplate, Long> queryBuilder = queryBuilder();
            // Returns every valid template of the pin, whatever its sync_flag.
            Where<BiometricTemplate, Long> where = queryBuilder.where();
            where.eq("pin", pin).and()
                    .eq("valid", 1);
            return query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteBiometricTemplate(BiometricTemplate template) {
        try {
            String pin = template.getPin();
            int type = template.getType();
            int index = template.getIndex();
            DeleteBuilder<BiometricTemplate, Long> deleteBuilder = deleteBuilder();
            // Removes the template matching (pin, type, index), deleting all rows that share the
            // key, and returns true when at least one row went.
            Where<BiometricTemplate, Long> where = deleteBuilder.where();
            where.eq("pin", pin).and()
                    .eq("type", type).and()
                    .eq("index", index);
            int num = delete(deleteBuilder.prepare());
            return (num > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteBiometricTemplate(String pin, int type) {
        try {
            // Drops the index condition, so every template of this type for the pin is removed.
            // Example: pin "A" with type t at indexes 0 and 1 loses both rows.
            DeleteBuilder<BiometricTemplate, Long> deleteBuilder = deleteBuilder();
            Where<BiometricTemplate, Long> where = deleteBuilder.where();
            where.eq("pin", pin).and()
                    .eq("type", type);
            int num = delete(deleteBuilder.prepare());
            return (num > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteBiometricTemplate(String pin) {
        try {
            // Removes every template of the pin, of any type or validity.
            DeleteBuilder<BiometricTemplate, Long> deleteBuilder = deleteBuilder();
            Where<BiometricTemplate, Long> where = deleteBuilder.where();
            where.eq("pin", pin);
            int num = delete(deleteBuilder.prepare());
            return (num > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public long countByType(int type) {
        try {
            QueryBuilder<BiometricTemplate, Long> builder = queryBuilder();
            // With setCountOf, the prepared query counts rows instead of loading them, and countOf
            // returns that number.
            builder.setCountOf(true);
            builder.where().eq("type", type).and()
                    .eq("valid", 1);
            // Counts by _id over valid templates of the type. 0 is returned both when none match
            // and when the query fails.
            builder.selectColumns("_id");
            return countOf(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean insertItem(BiometricTemplate item) {
        try {
            // Unlike insertOrUpdateItem, no lookup by (pin, type, index) happens here or in
            // updateItem, so the id the template already carries decides the row.
            return DaoUtilities.insertIfNotExists(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateItem(BiometricTemplate item) {
        try {
            return DaoUtilities.insertOrUpdateItem(this, item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
