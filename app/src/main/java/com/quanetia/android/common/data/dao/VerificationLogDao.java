/*
 * Reads and maintains verification_log rows through ORMLite query builders from the base DAO,
 * ordering most queries by the _id column. Lists come in two forms: whole filtered sets, and pages
 * that take ids strictly below a given maxId, newest first, capped at a limit. The getMinId
 * methods return the smallest matching id for the same filters, so a caller paging downward can
 * compare it with the last id it holds. Name filters join to the user profile table on a
 * first_name substring, pin filters use substring matches and date filters use prefix matches.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.VerificationLogDaoImpl;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.List;

public class VerificationLogDao extends VerificationLogDaoImpl {

    public VerificationLogDao(Context context) {
        super(context);
    }

    public long getMaxId() throws java.sql.SQLException {
        return queryRawValue("select max(_id) from verification_log");
    }

    public long getMinId() throws java.sql.SQLException {
        return queryRawValue("select min(_id) from verification_log");
    }

    public long getMinIdByStatus(int status) throws java.sql.SQLException {
        // The status is bound to the ? placeholder as a string parameter, not pasted into the SQL
        // text.
        return queryRawValue("select min(_id) from verification_log where status=?", String.valueOf(status));
    }

    /**
     * Joins verification_log to the user profile table, keeping only profiles whose first_name
     * contains name. Ascending _id order makes queryForFirst return the lowest matching log id,
     * and the method returns 0 when no log matches. Percent or underscore characters inside name
     * act as LIKE wildcards.
     */
    public long getMinIdByName(Context context, String name) throws java.sql.SQLException {
        UserProfileDao userProfileDao = new UserProfileDao(context);
        QueryBuilder userProfileBuilder = userProfileDao.queryBuilder();
        userProfileBuilder.where().like("first_name", "%" + name + "%");

        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.orderBy("_id", true);
        VerificationLog data = builder.join(userProfileBuilder).queryForFirst();
        return data != null ? data.getId() : 0;
    }

    public long getMinIdByDate(String date) throws java.sql.SQLException {
        // The "%" is appended only at the end, so date "AB" matches stored dates that begin with
        // "AB" but not dates that merely contain it.
        return queryRawValue("select min(_id) from verification_log where date like ?", date + "%");
    }

    public long getMinIdByPin(String pin) throws java.sql.SQLException {
        // The pin is wrapped in "%" on both sides, so it matches anywhere inside the stored pin.
        return queryRawValue("select min(_id) from verification_log where pin like ?", "%" + pin + "%");
    }

    public List<VerificationLog> loadAll() throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        // Descending order puts the newest id first.
        builder.orderBy("_id", false);
        return builder.query();
    }

    /**
     * Keyset page: maxId 0 with limit 20 returns the 20 highest ids. Passing the smallest id from
     * that page, say 81, as the next maxId returns the rows below 81. Any maxId of 0 or less
     * starts from the top.
     */
    public List<VerificationLog> load(long maxId, long limit) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();

        if (maxId > 0) {
            builder.where().lt("_id", maxId);
        }

        builder.orderBy("_id", false);
        builder.limit(limit);
        return query(builder.prepare());
    }

    public List<VerificationLog> filterByStatus(int status) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.where().eq("status", status);
        builder.orderBy("_id", false);
        return query(builder.prepare());
    }

    /**
     * Pages the same way as load, with the status condition ANDed onto the id bound only when
     * maxId is positive.
     */
    public List<VerificationLog> filterByStatus(int status, long maxId, long limit) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        if (maxId > 0) {
            builder.where().eq("status", status).and().lt("_id", maxId);
        } else {
            builder.where().eq("status", status);
        }
        builder.orderBy("_id", false);
        builder.limit(limit);
        return query(builder.prepare());
    }

    public List<VerificationLog> filterByName(Context context, String name) throws java.sql.SQLException {
        UserProfileDao userProfileDao = new UserProfileDao(context);

        QueryBuilder userProfileBuilder = userProfileDao.queryBuilder();
        userProfileBuilder.where().like("first_name", "%" + name + "%");

        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.orderBy("_id", false);
        return builder.join(userProfileBuilder).query();
    }

    /**
     * The id bound and the limit sit on the log builder before the join. They restrict log rows,
     * while the joined profile builder supplies only the name condition.
     */
    public List<VerificationLog> filterByName(Context context, String name, long maxId, long limit) throws java.sql.SQLException {
        UserProfileDao userProfileDao = new UserProfileDao(context);

        QueryBuilder userProfileBuilder = userProfileDao.queryBuilder();
        userProfileBuilder.where().like("first_name", "%" + name + "%");

        QueryBuilder<VerificationLog, Long> verificationLogBuilder = queryBuilder();
        if (maxId > 0) {
            verificationLogBuilder.where().lt("_id", maxId);
        }
        verificationLogBuilder.orderBy("_id", false);
        verificationLogBuilder.limit(limit);
        return verificationLogBuilder.join(userProfileBuilder).query();
    }

    public List<VerificationLog> filterByDate(String date) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.where().like("date", date + "%");
        builder.orderBy("_id", false);
        return query(builder.prepare());
    }

    public List<VerificationLog> filterByDate(String date, long maxId, long limit) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        if (maxId > 0) {
            builder.where().like("date", date + "%").and().lt("_id", maxId);
        } else {
            builder.where().like("date", date + "%");
        }
        builder.orderBy("_id", false);
        builder.limit(limit);
        return query(builder.prepare());
    }

    public List<VerificationLog> filterByPin(Context context, String pin) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.where().like("pin", "%" + pin + "%");
        builder.orderBy("_id", false);
        return query(builder.prepare());
    }

    public List<VerificationLog> filterByPin(Context context, String pin, long maxId, long limit) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        if (maxId > 0) {
            builder.where().like("pin", "%" + pin + "%").and().lt("_id", maxId);
        } else {
            builder.where().like("pin", "%" + pin + "%");
        }
        builder.orderBy("_id", false);
        builder.limit(limit);
        return query(builder.prepare());
    }

    /**
     * Counts rows with COUNT over _id instead of loading entities; countById builds the same
     * query.
     */
    @Override
    public long count() throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        return countOf(builder.prepare());
    }

    public long countById() throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        return countOf(builder.prepare());
    }

    /**
     * Counts only rows whose sync_flag equals the given value.
     */
    public long countBySyncFlag(int syncFlag) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.where().eq("sync_flag", syncFlag);
        return countOf(builder.prepare());
    }

    public long countByUserProfileId(long id) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.where().eq("user_profile_id", id);
        return countOf(builder.prepare());
    }

    /**
     * Offset paging: offset 40 with limit 20 skips the first 40 rows in the chosen _id order and
     * returns the next 20.
     */
    public List<VerificationLog> query(long offset, long limit, boolean ascending) throws java.sql.SQLException {
        return queryBuilder().limit(limit).offset(offset).orderBy("_id", ascending).query();
    }

    public List<VerificationLog> queryBySyncFlag(int syncFlag, boolean ascending) throws java.sql.SQLException {
        // The ordering is set before where(). The Where's query() still runs the whole builder, so
        // the ordering applies.
        return queryBuilder().orderBy("_id", ascending).where().eq("sync_flag", syncFlag).query();
    }

    public List<VerificationLog> queryBySyncFlag(int syncFlag, long offset, long limit, boolean ascending) throws java.sql.SQLException {
        return queryBuilder().limit(limit).offset(offset).orderBy("_id", ascending).where().eq("sync_flag", syncFlag).query();
    }

    public List<VerificationLog> queryByProcessed(boolean processed) throws java.sql.SQLException {
        return queryForEq("processed", processed);
    }

    /**
     * Descending _id order makes the first row the highest id for that profile and status. The
     * result is null when none match.
     */
    public VerificationLog queryLastByUserProfileIdAndStatus(long userProfileId, int status) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.orderBy("_id", false).where().eq("user_profile_id", userProfileId).and().eq("status", status);
        return queryForFirst(builder.prepare());
    }

    /**
     * Returns the lowest-id row, or null when the table is empty.
     */
    public VerificationLog queryFirst() throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.orderBy("_id", true);
        return queryForFirst(builder.prepare());
    }

    /**
     * Returns true when the update reports at least one affected row.
     */
    public boolean updateTarget(VerificationLog target) throws java.sql.SQLException {
        return update(target) > 0;
    }

    public boolean deleteTarget(VerificationLog target) throws java.sql.SQLException {
        return delete(target) > 0;
    }

    /**
     * Deletes the whole list and returns true if any row was removed.
     */
    public boolean deleteTarget(List<VerificationLog> targets) throws java.sql.SQLException {
        return delete(targets) > 0;
    }

    /**
     * Existence is decided by exact pin, user profile id and date together, not by _id.
     * target.getUserProfile() must be non-null, or this throws NullPointerException.
     */
    public boolean isExists(VerificationLog target) throws java.sql.SQLException {
        QueryBuilder<VerificationLog, Long> builder = queryBuilder();
        builder.where().eq("pin", target.getPin()).and().eq("user_profile_id", target.getUserProfile().getId()).and().eq("date", target.getDate());
        List<VerificationLog> list = query(builder.prepare());
        return !ListUtils.isEmpty(list);
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
