/*
 * Static helpers that run sync bookkeeping on any AbstractDaoImpl table: they read rowid spans,
 * sync flags and pins, check joined foreign rows, and rewrite sync_flag and resolve_state
 * together. The writers pair the two columns the same way: FLAG_SYNCED goes with STATE_PROCESSED
 * and any other flag with STATE_PROCEEDING. The rowid variants build SQL with ORMLite on `_id`,
 * then rewrite the prepared text to target SQLite rowid and run it through executeRaw. Every
 * method takes the dao as an argument, the class holds no state beyond constants, and SQLException
 * propagates to the caller.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.AbstractDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An utility for dao
 */
class DaoUtilities
{
    /**
     * Placeholders in order are the table, a comparison operator glued to the literal 2 (so "="
     * gives "resolve_state =2"), an extra condition string and an ORDER BY direction; limit 1
     * keeps only the first rowid in that order.
     */
    private static final String QUERY_START_SYNC_ROWID_FORMAT = "SELECT rowid FROM %s WHERE resolve_state %s2 %s order by rowid %s limit 1";
    /**
     * With "!=" and an extra " AND pin=?" this expands to "SELECT min(rowid) FROM t WHERE
     * resolve_state !=2  AND pin=?".
     */
    private static final String QUERY_MIN_SYNC_ROWID_FORMAT = "SELECT min(rowid) FROM %s WHERE resolve_state %s2 %s";
    private static final String QUERY_MAX_SYNC_ROWID_FORMAT = "SELECT max(rowid) FROM %s WHERE resolve_state %s2 %s ";

    /**
     * Placeholders are the own table (t1), the foreign table (t2), a t1 filter column, its value
     * inserted as literal text, then the t1 and t2 join columns; only joined foreign rows with
     * sync_flag 1 are counted.
     */
    private static final String QUERY_FOREIGN_OBJECT_SYNCED_FORMAT = "SELECT COUNT(t2.sync_flag) from %s t1, %s t2 WHERE t1.%s = %s and t1.%s=t2.%s and t2.sync_flag=1";
    /**
     * Same join and filter, but counts every joined foreign row whatever its sync_flag.
     */
    private static final String QUERY_FOREIGN_OBJECT_EXISTED_FORMAT = "SELECT COUNT(t2._id) from %s t1, %s t2 WHERE t1.%s = %s and t1.%s=t2.%s ";
    /**
     * Reads the joined foreign row's sync_flag as a long, which the callers narrow to int.
     */
    private static final String QUERY_FOREIGN_OBJECT_SYNC_FLAG= "SELECT t2.sync_flag from %s t1, %s t2 WHERE t1.%s = %s and t1.%s=t2.%s";
    /* default, DaoUtilities cannot be instantiated outside */
    DaoUtilities()
    {

    }

    /**
     * Builds the rowid span of rows whose resolve_state equals 2 (isSynced) or differs from it,
     * narrowed by whereCondition; params bind that condition's placeholders and are passed to both
     * the min and the max query. The sync key is always 0, and start and end are the min and max
     * rowid.
     */
    private static SilentMessageQueue querySyncInfo(AbstractDaoImpl dao, boolean isSynced, String whereCondition, String... params) throws SQLException
    {
        String tableName = dao.getTableName();

        SilentMessageQueue messageQueue = new SilentMessageQueue();

        // A null or empty condition adds nothing; otherwise the leading AND attaches it to the
        // resolve_state test.
        String whereConditionStr = TextUtils.isEmpty(whereCondition)?"" : " AND "+whereCondition;

        long startSyncRowid = dao.queryRawValue(String.format(QUERY_MIN_SYNC_ROWID_FORMAT, tableName, isSynced?"=":"!=", whereConditionStr), params);
        long endSyncRowid = dao.queryRawValue(String.format(QUERY_MAX_SYNC_ROWID_FORMAT, tableName, isSynced?"=":"!=", whereConditionStr), params);
        messageQueue.setTableName(tableName);
        messageQueue.setTableSyncKey(0L);
        messageQueue.setTableStartKey(startSyncRowid);
        messageQueue.setTableEndKey(endSyncRowid);

        return messageQueue;
    }

    public static SilentMessageQueue queryUnsyncInfo(AbstractDaoImpl dao, String whereCondition, String... params) throws SQLException
    {
        return querySyncInfo(dao, false, whereCondition, params);
    }

    public static SilentMessageQueue querySyncInfo(AbstractDaoImpl dao, String whereCondition, String... params) throws SQLException
    {
        return querySyncInfo(dao, true, whereCondition, params);
    }

    public static int querySyncFlagByRowId(AbstractDaoImpl dao, long rowId) throws SQLException
    {
        // rowId is bound as a parameter, and the long from queryRawValue is narrowed to int.
        String syncFlagSql = "select sync_flag from "+dao.getTableName()+" where rowid=?";
        return (int) dao.queryRawValue(syncFlagSql, String.valueOf(rowId));
    }

    public static int queryForeignItemSyncFlagByRowid(AbstractDaoImpl dao, String foreignTableName,String foreignField, String rowidFieldName, String rowidValue) throws SQLException
    {
        // Joins on the same column name in both tables; the overload below allows a different name
        // on each side.
        return (int) dao.queryRawValue(String.format(QUERY_FOREIGN_OBJECT_SYNC_FLAG, dao.getTableName(), foreignTableName, rowidFieldName, rowidValue, foreignField, foreignField));
    }

    public static int queryForeignItemSyncFlagByRowid(AbstractDaoImpl dao, String foreignTableName, String primaryField, String foreignField, String rowidFieldName, String rowidValue) throws SQLException
    {
        return (int) dao.queryRawValue(String.format(QUERY_FOREIGN_OBJECT_SYNC_FLAG, dao.getTableName(), foreignTableName, rowidFieldName, rowidValue, primaryField, foreignField));
    }

    /**
     * Loads full entities whose _id is in items and whose sync_flag is not FLAG_SYNCED, mapped by
     * the dao rather than by raw SQL.
     */
    public static List queryUnsyncItemByIds(AbstractDaoImpl dao, List<Long> items) throws SQLException
    {
        QueryBuilder queryBuilder = dao.queryBuilder();
        queryBuilder.where().in("_id", items).and().ne("sync_flag", BaseEntity.FLAG_SYNCED);

        return dao.query(queryBuilder.prepare());
    }

    public static List<String> queryPinsBySyncFlag(AbstractDaoImpl dao, long startRowId, long endRowId, long limit, int syncFlag) throws SQLException
    {
        String tableName = dao.getTableName();

        StringBuilder sql = new StringBuilder();
        // Values are concatenated into the text, and BETWEEN is inclusive: start 10, end 20, limit
        // 5, flag 0 gives "SELECT pin FROM t WHERE sync_flag=0 AND rowid BETWEEN 10 AND 20 ORDER
        // BY rowid ASC LIMIT 5".
        sql.append("SELECT ")
                .append("pin")
                .append(" FROM ")
                .append(tableName)
                .append(" WHERE ")
                .append("sync_flag=" + syncFlag)
                .append(" AND ")
                .append("rowid")
                .append(" BETWEEN " + startRowId + " AND " + endRowId)
                .append(" ORDER BY rowid ASC")
                .append(" LIMIT " + limit);
        GenericRawResults<String> results = null;
        try {
            results = dao.queryRaw(sql.toString(), new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] strings, String[] strings1) throws SQLException {
                    // The second array holds the row's values, so index 0 is the single selected
                    // pin; a null pin is added to the list as null.
                    return strings1[0];
                }
            });
            if (results == null) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (String id : results) {
                list.add(id);
            }
            return list;
        } finally {
            // Closing releases the cursor even when iteration throws; a close failure is only
            // printed, so the list or the first exception still reaches the caller.
            if (results != null) {
                try {
                    results.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same query shape as queryPinsBySyncFlag but selecting rowid, so it yields at most limit
     * rowids from the inclusive range, ascending.
     */
    public static List<Long> queryIdsBySyncFlag(AbstractDaoImpl dao, long startRowId, long endRowId, long limit, int syncFlag) throws SQLException
    {
        String tableName = dao.getTableName();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append("rowid")
                .append(" FROM ")
                .append(tableName)
                .append(" WHERE ")
                .append("sync_flag=" + syncFlag)
                .append(" AND ")
                .append("rowid")
                .append(" BETWEEN " + startRowId + " AND " + endRowId)
                .append(" ORDER BY rowid ASC")
                .append(" LIMIT " + limit);

        GenericRawResults<Long> results = null;
        try {
            results = dao.queryRaw(sql.toString(), new RawRowMapper<Long>() {
                @Override
                public Long mapRow(String[] strings, String[] strings1) throws SQLException {
                    return Long.parseLong(strings1[0]);
                }
            });
            if (results == null) {
                return null;
            }
            List<Long> list = new ArrayList<>();
            for (Long id : results) {
                list.add(id);
            }
            return list;
        } finally {
            if (results != null) {
                try {
                    results.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stamps the caller's item as synced and processed with the current time in milliseconds as
     * text, then calls dao.insert; true only when insert reports a count above zero.
     */
    public static boolean insertOrUpdateItem(AbstractDaoImpl dao, BaseEntity item) throws SQLException
    {
        item.setSyncFlag(BaseEntity.FLAG_SYNCED);
        item.setSyncTime(String.valueOf(System.currentTimeMillis()));
        item.setResolveState(BaseEntity.STATE_PROCESSED);

        return dao.insert(item) > 0;
    }

    /**
     * Same stamping as insertOrUpdateItem, but any non-null result from the dao's
     * insertIfNotExists counts as success.
     */
    public static boolean insertIfNotExists(AbstractDaoImpl dao, BaseEntity item) throws SQLException
    {
        item.setSyncFlag(BaseEntity.FLAG_SYNCED);
        item.setSyncTime(String.valueOf(System.currentTimeMillis()));
        item.setResolveState(BaseEntity.STATE_PROCESSED);

        return dao.insertIfNotExists(item) != null;
    }

    public static boolean isForeignItemSynced(AbstractDaoImpl dao, String foreignTableName, String foreignField, String rowidFieldName, String rowidValue) throws SQLException
    {
        // True when at least one joined foreign row has sync_flag 1; both join sides use
        // foreignField.
        return dao.queryRawValue(String.format(QUERY_FOREIGN_OBJECT_SYNCED_FORMAT, dao.getTableName(), foreignTableName, rowidFieldName, rowidValue, foreignField, foreignField)) > 0;

    }

    public static boolean isForeignItemSynced(AbstractDaoImpl dao, String foreignTableName, String primaryField, String foreignField, String rowidFieldName, String rowidValue) throws SQLException
    {
        return dao.queryRawValue(String.format(QUERY_FOREIGN_OBJECT_SYNCED_FORMAT, dao.getTableName(), foreignTableName, rowidFieldName, rowidValue, primaryField, foreignField)) > 0;

    }

    public static boolean isForeignItemExisted(AbstractDaoImpl dao, String foreignTableName, String primaryField, String foreignField, String rowidFieldName, String rowidValue) throws SQLException
    {
        // True when any joined foreign row exists, whatever its sync_flag.
        return dao.queryRawValue(String.format(QUERY_FOREIGN_OBJECT_EXISTED_FORMAT, dao.getTableName(), foreignTableName, rowidFieldName, rowidValue, primaryField, foreignField)) > 0;

    }

    public static boolean updateSyncFlagById(AbstractDaoImpl dao, Object id, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // idEq matches the entity's declared id field; ne leaves rows already at the target flag,
        // and so their resolve_state, untouched.
        updateBuilder.where().idEq(id).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        // FLAG_SYNCED maps to processed; every other flag maps to proceeding.
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        dao.update(updateBuilder.prepare());

        // Reaching this line means the builder was used without error, so the result is true
        // whenever no exception is thrown; the updated row count is not consulted.
        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagByIds(AbstractDaoImpl dao, List<Long> items, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        updateBuilder.where().in("_id", items).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        dao.update(updateBuilder.prepare());

        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagByRowid(AbstractDaoImpl dao, long rowId, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // Built on _id only to get ORMLite's SQL; the text is rewritten below so the filter
        // compares SQLite rowid.
        updateBuilder.where().eq("_id", rowId).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        PreparedUpdate<Object> prepare = updateBuilder.prepare();
        String statement = prepare.getStatement();
        // replaceAll swaps every occurrence of the substring _id, including inside any table or
        // column name containing it; executeRaw gets no arguments, so the prepared text must
        // already carry the values.
        dao.executeRaw(statement.replaceAll("_id", "rowid"));

        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagByRowids(AbstractDaoImpl dao, List<Long> rowIds, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // Same rowid rewrite as updateSyncFlagByRowid, applied to an IN list of rowids.
        updateBuilder.where().in("_id", rowIds).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        final String sql = updateBuilder.prepare().getStatement();
        dao.executeRaw(sql.replaceAll("_id", "rowid"));

        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagByRowidRange(AbstractDaoImpl dao, long startRowid, long endRowid, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // BETWEEN is inclusive, so startRowid 5 and endRowid 7 touch rowids 5, 6 and 7 after the
        // rewrite.
        updateBuilder.where().between("_id", startRowid, endRowid).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        final String sql = updateBuilder.prepare().getStatement();
        dao.executeRaw(sql.replaceAll("_id", "rowid"));

        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagAsSilent(AbstractDaoImpl dao, long startRowid, long endRowid, Map<String, Object> conditions) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // Only rows not yet FLAG_SYNCED move to silent syncing; each map entry adds an AND column
        // = value test, and a null or empty map adds none.
        final Where<Object, Object> where = updateBuilder.where().between("_id", startRowid, endRowid).and().ne("sync_flag", BaseEntity.FLAG_SYNCED);
        if(conditions != null) {
            for(Map.Entry<String, Object> entry : conditions.entrySet()) {
                where.and().eq(entry.getKey(), entry.getValue());
            }
        }

        updateBuilder.updateColumnValue("sync_flag", BaseEntity.FLAG_SILENT_SYNCING);
        updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);

        final String sql = updateBuilder.prepare().getStatement();
        // replaceFirst changes only the first backtick-quoted `_id`, which is the BETWEEN column
        // because the SET columns precede the WHERE; a condition keyed on _id keeps comparing the
        // real column.
        dao.executeRaw(sql.replaceFirst("`_id`", "rowid"));

        return (updateBuilder != null);
    }

    // Marks every row in the range as silent, whatever its current sync flag
    public static boolean resetSyncFlagAsSilent(AbstractDaoImpl dao, long startRowid, long endRowid, Map<String, Object> conditions) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        final Where<Object, Object> where = updateBuilder.where().between("_id", startRowid, endRowid);
        if(conditions != null) {
            for(Map.Entry<String, Object> entry : conditions.entrySet()) {
                where.and().eq(entry.getKey(), entry.getValue());
            }
        }

        updateBuilder.updateColumnValue("sync_flag", BaseEntity.FLAG_SILENT_SYNCING);
        updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);

        final String sql = updateBuilder.prepare().getStatement();
        // As in updateSyncFlagAsSilent, only the first `_id` becomes rowid, so the span is over
        // rowids while conditions keep their own columns.
        dao.executeRaw(sql.replaceFirst("`_id`", "rowid"));

        return (updateBuilder != null);
    }

    public static boolean updateSyncFlagByPin(AbstractDaoImpl dao, String pin, int syncFlag) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // Matches by the pin column and runs through dao.update, so no rowid rewrite happens here.
        updateBuilder.where().eq("pin", pin).and().ne("sync_flag", syncFlag);

        updateBuilder.updateColumnValue("sync_flag", syncFlag);
        if (syncFlag == BaseEntity.FLAG_SYNCED) {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCESSED);
        } else {
            updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);
        }

        PreparedUpdate<Object> update = updateBuilder.prepare();
        dao.update(update);

        return (updateBuilder != null);
    }

    /**
     * Marks every row that is not synced as unsynced
     */
    public static boolean resetUnsyncFlag(AbstractDaoImpl dao) throws SQLException
    {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();
        // Rows in FLAG_SILENT_SYNCING fall under this filter too, and each affected row also
        // returns to STATE_PROCEEDING.
        updateBuilder.where().ne("sync_flag", BaseEntity.FLAG_SYNCED);

        updateBuilder.updateColumnValue("sync_flag", BaseEntity.FLAG_UNSYNCED);
        updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);

        dao.update(updateBuilder.prepare());

        return (updateBuilder != null);
    }

    /**
     * 重置数据同步状态
     */
    public static boolean resetSyncFlag(AbstractDaoImpl dao) throws SQLException {
        UpdateBuilder updateBuilder = null;
        updateBuilder = dao.updateBuilder();

        // No where clause is set, so this covers every row in the table, synced ones included.
        updateBuilder.updateColumnValue("sync_flag", BaseEntity.FLAG_UNSYNCED);
        updateBuilder.updateColumnValue("resolve_state", BaseEntity.STATE_PROCEEDING);

        dao.update(updateBuilder.prepare());

        return (updateBuilder != null);
    }



    public static boolean clearAll(AbstractDaoImpl dao) throws SQLException
    {
        // Returns the dao's own deleteAll result unchanged.
        return dao.deleteAll();
    }

}
