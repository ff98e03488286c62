/*
 * Reads, pages, counts and changes rows of the id_verify_log table through the inherited ORMLite
 * DAO methods. Most list queries return rows newest first. The paged variants take the smallest
 * _id of the previous page as a cursor and return only rows with a smaller _id, up to a limit; an
 * id of zero or less means the first page. The getMinId* methods return the smallest _id matching
 * the same kind of filter, which a caller can compare against the cursor. Name and identity-number
 * filters join a CitizenIdentityCardDao query builder, which is why they take a Context. The two
 * static helpers build their own DAO instance and turn SQLException into null or false.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.IDVerifyLogDaoImpl;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 身份证读卡记录查询操作类
 * @see IDVerifyLogDaoImpl
 */
public class IDVerifyLogDao extends IDVerifyLogDaoImpl {

    public IDVerifyLogDao(Context context){
        super(context);
    }

    /**
     * queryRawValue runs the raw SQL and returns the single value of its first column as a long.
     */
    public long getMaxId() throws SQLException {
        return queryRawValue("select max(_id) from id_verify_log");
    }

    public long getMinId() throws SQLException {
        return queryRawValue("select min(_id) from id_verify_log");
    }

    /**
     * The status is bound as the string form of the int to the single ? placeholder.
     */
    public long getMinIdByStatus(int status) throws SQLException {
        return queryRawValue("select min(_id) from id_verify_log where status=?", String.valueOf(status));
    }

    /**
     * Joins the card table filtered on a name substring, sorts ascending and takes the first row,
     * so the result is the smallest matching _id; 0 when no row matches.
     */
    public long getMinIdByName(Context context, String name) throws SQLException {
        CitizenIdentityCardDao cicDao = new CitizenIdentityCardDao(context);
        QueryBuilder<?, ?> cicDaoQueryBuilder = cicDao.queryBuilder();
        cicDaoQueryBuilder.where().like("name", "%"+name+"%");

        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("_id", true);
        IDVerifyLog idVerifyLog = queryBuilder.join(cicDaoQueryBuilder).queryForFirst();
        if(idVerifyLog != null){
            return idVerifyLog.getId();
        }else {
            return 0;
        }
    }

    /**
     * Prefix match: the trailing % keeps rows whose date text starts with the given string.
     */
    public long getMinIdByDate(String date) throws SQLException {
        return queryRawValue("select min(_id) from id_verify_log where date like ?", date+"%");
    }

    /**
     * Matches the identity_number column of this table by substring, whereas
     * filterByIdentityNumber matches the joined card table instead.
     */
    public long getMinIdByIdentityNumber(String identityNumber) throws SQLException {
        return queryRawValue("select min(_id) from id_verify_log where identity_number like ?", "%"+identityNumber+"%");
    }

    public List<IDVerifyLog> loadAll() throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        return queryBuilder.orderBy("_id", false).query();
    }

    /**
     * Cursor paging, e.g. id=100, limit=20 returns up to 20 rows with _id 99 and below, newest
     * first; passing the last row's _id fetches the next page, and id 0 starts from the newest
     * row.
     */
    public List<IDVerifyLog> load(long id, long limit) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        if(id > 0) {
            queryBuilder.where().lt("_id", id);
        }
        queryBuilder.orderBy("_id", false);
        queryBuilder.limit(limit);
        PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<IDVerifyLog> filterByStatus(int status) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("status", status);
        queryBuilder.orderBy("_id", false);
        PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Same cursor paging restricted to one status; each branch builds the whole where clause in
     * one chain because the _id bound must be joined to the status test with and().
     */
    public List<IDVerifyLog> filterByStatus(int status, long id, long limit) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        if(id > 0) {
            queryBuilder.where().eq("status", status).and().lt("_id", id);
        }else {
            queryBuilder.where().eq("status", status);
        }
        queryBuilder.orderBy("_id", false);
        queryBuilder.limit(limit);
        PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * The name substring test applies to the joined card rows; the result holds log rows, newest
     * first.
     */
    public List<IDVerifyLog> filterByName(Context context, String name) throws SQLException {
        CitizenIdentityCardDao cicDao = new CitizenIdentityCardDao(context);
        QueryBuilder<?, ?> cicDaoQueryBuilder = cicDao.queryBuilder();
        cicDaoQueryBuilder.where().like("name", "%"+name+"%");

        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("_id", false);
        return queryBuilder.join(cicDaoQueryBuilder).query();

    }

    /**
     * The _id cursor bounds the log table while the name substring bounds the joined card table,
     * so a page holds at most limit matching rows below the cursor.
     */
    public List<IDVerifyLog> filterByName(Context context, String name, long id, long limit) throws SQLException {
        CitizenIdentityCardDao cicDao = new CitizenIdentityCardDao(context);
        QueryBuilder<?, ?> cicDaoQueryBuilder = cicDao.queryBuilder();
        cicDaoQueryBuilder.where().like("name", "%"+name+"%");

        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        if(id > 0) {
            queryBuilder.where().lt("_id", id);
        }
        queryBuilder.orderBy("_id", false);
        queryBuilder.limit(limit);
        return queryBuilder.join(cicDaoQueryBuilder).query();
    }

    public List<IDVerifyLog> filterByDate(String date) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.where().like("date", date+"%");
        queryBuilder.orderBy("_id", false);
        PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Date prefix filter combined with the _id cursor, same paging rules as load.
     */
    public List<IDVerifyLog> filterByDate(String date, long id, long limit) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        if(id > 0) {
            queryBuilder.where().like("date", date+"%").and().lt("_id", id);
        }else {
            queryBuilder.where().like("date", date+"%");
        }
        queryBuilder.orderBy("_id", false);
        queryBuilder.limit(limit);
        PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Substring match on the card table's identity_number, all matching log rows newest first.
     */
    public List<IDVerifyLog> filterByIdentityNumber(Context context, String identityNumber) throws SQLException {
        CitizenIdentityCardDao cicDao = new CitizenIdentityCardDao(context);
        QueryBuilder<?, ?> cicDaoQueryBuilder = cicDao.queryBuilder();
        cicDaoQueryBuilder.where().like("identity_number", "%"+identityNumber+"%");

        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("_id", false);
        return queryBuilder.join(cicDaoQueryBuilder).query();
    }

    /**
     * Paged form of filterByIdentityNumber; the cursor is on the log table's _id.
     */
    public List<IDVerifyLog> filterByIdentityNumber(Context context, String identityNumber, long id, long limit) throws SQLException {
        CitizenIdentityCardDao cicDao = new CitizenIdentityCardDao(context);
        QueryBuilder<?, ?> cicDaoQueryBuilder = cicDao.queryBuilder();
        cicDaoQueryBuilder.where().like("identity_number", "%" + identityNumber + "%");

        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        if (id > 0) {
            queryBuilder.where().lt("_id", id);
        }
        queryBuilder.orderBy("_id", false);
        queryBuilder.limit(limit);
        return queryBuilder.join(cicDaoQueryBuilder).query();
    }

    /**
     * setCountOf turns the query into a COUNT over _id, so the result is the total row count of
     * the table.
     */
    @Override
    public long count() throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return countOf(query);
    }

    /**
     * Builds the same COUNT query as count.
     */
    public long countById() throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return countOf(query);
    }

    /**
     * Exact equality on identity_number here, not the substring match used by the filter methods.
     */
    public long countByIdentityNumber(String identityNumber) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.where().eq("identity_number", identityNumber);
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return countOf(query);
    }

    public long countByIdentityNumberAndStatus(String identityNumber, int status) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.where().eq("identity_number", identityNumber).and().eq("status", status);
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return countOf(query);
    }

    /**
     * Counts rows whose sync_flag equals the given value.
     */
    public long countBySyncFlag(int flag) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        builder.where().eq("sync_flag", flag);
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return countOf(query);
    }

    /**
     * Offset paging instead of the _id cursor: skips offset rows in the chosen _id order and
     * returns up to limit.
     */
    public List<IDVerifyLog> query(long offset, long limit, boolean isAsc) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.limit(limit);
        builder.offset(offset);
        builder.orderBy("_id", isAsc);
        return builder.query();
    }

    /**
     * Every row with the given sync_flag, ordered by _id in the chosen direction.
     */
    public List<IDVerifyLog> queryBySyncFlag(int syncFlag, boolean isAsc) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("_id", isAsc);
        return queryBuilder.where().eq("sync_flag",syncFlag).query();
    }

    /**
     * Offset-paged form of queryBySyncFlag; limit, offset and order are set before where() and all
     * apply to the final query.
     */
    public List<IDVerifyLog> queryBySyncFlag(int syncFlag, long offset, long limit, boolean isAsc) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.limit(limit);
        queryBuilder.offset(offset);
        queryBuilder.orderBy("_id", isAsc);
        return queryBuilder.where().eq("sync_flag",syncFlag).query();
    }

    /**
     * Rows whose processed column equals the given flag, in no set order.
     */
    public List<IDVerifyLog> queryByProcessed(boolean processed) throws SQLException {
        return queryForEq("processed", processed);
    }

    /**
     * Descending _id order makes queryForFirst return the newest row for this number and status;
     * null when none match.
     */
    public IDVerifyLog queryLastByIdentityNumberAndStatus(String identityNumber, int status) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.orderBy("_id", false).where().eq("identity_number", identityNumber).and().eq("status", status);
        PreparedQuery<IDVerifyLog> query =  builder.prepare();
        return queryForFirst(query);
    }

    /**
     * Ascending order makes this the oldest row, or null on an empty table.
     */
    public IDVerifyLog queryFirst() throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("_id", true);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * true only when at least one row was changed.
     */
    public boolean updateTarget(IDVerifyLog idVerifyLog) throws SQLException {
        return update(idVerifyLog) > 0;
    }

    /**
     * true when at least one of the listed rows was removed.
     */
    public boolean deleteTarget(List<IDVerifyLog> idVerifyLogList) throws SQLException {
        return delete(idVerifyLogList) > 0;
    }

    public boolean deleteTarget(IDVerifyLog idVerifyLog) throws SQLException {
        return delete(idVerifyLog) > 0;
    }

    @Override
    public boolean deleteAll() throws SQLException {
        return super.deleteAll();
    }

    /**
     * Unprocessed rows with no ordering; null is returned when the query throws, so a caller must
     * handle null as well as an empty list.
     */
    public static List<IDVerifyLog> getNotUploadedEvent(Context context){
        IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
        try {
            QueryBuilder<IDVerifyLog, Long> queryBuilder = idVerifyLogDao.queryBuilder();
            queryBuilder.where().eq("processed", false);
            PreparedQuery<IDVerifyLog> preparedQuery = queryBuilder.prepare();
            return idVerifyLogDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the instance updateTarget and reports false both when nothing changed and when the
     * update throws.
     */
    public static boolean updateTarget(Context context, IDVerifyLog idVerifyLog){
        IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
        try {
            return idVerifyLogDao.updateTarget(idVerifyLog);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns up to limit rows that have a scene_picture that is neither NULL nor an empty string,
     * starting at the first row in the chosen _id order.
     */
    public List<IDVerifyLog> queryByScenePicture(long limit, boolean isAsc) throws SQLException {
        QueryBuilder<IDVerifyLog, Long> queryBuilder = queryBuilder();
        queryBuilder.limit(limit);
        queryBuilder.offset(0L);
        queryBuilder.orderBy("_id", isAsc);
        return queryBuilder.where().isNotNull("scene_picture").and().ne("scene_picture", "").query();
    }

    /**
     * A row counts as existing when it has the same identity_number and date; the number is read
     * from the attached card object, so getCitizenIdentityCard must not return null.
     */
    public boolean isExists(IDVerifyLog idverifyLog) throws SQLException{
        QueryBuilder<IDVerifyLog, Long> builder = queryBuilder();
        builder.where().eq("identity_number", idverifyLog.getCitizenIdentityCard().getIdentityNumber()).and().eq("date", idverifyLog.getDate());
        PreparedQuery<IDVerifyLog> preparedQuery = builder.prepare();
        return !ListUtils.isEmpty(query(preparedQuery));
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
