/*
 * Reads and writes security questions keyed by operator_type and question_index. Every method here
 * except getDaoOperator catches SQLException itself, prints it and returns a fallback value of 0,
 * null or false. Callers therefore see a failure only through those values, not as an exception.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.SecurityQuestionDaoImpl;
import com.quanetia.android.db.entity.SecurityQuestion;

import java.sql.SQLException;
import java.util.List;

public class SecurityQuestionDao extends SecurityQuestionDaoImpl {

    public SecurityQuestionDao(Context context) {
        super(context);
    }

    /**
     * A result of 0 means either that no question has this operator type or that the count failed.
     */
    public long countByOperator(int operatorType) {
        try {
            QueryBuilder<SecurityQuestion, Long> queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("operator_type", operatorType);
            queryBuilder.selectColumns("_id");
            return countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks up by the pair operator_type and question_index from the record; the record's own id
     * is ignored.
     */
    public SecurityQuestion query(SecurityQuestion targetRecord) {
        try {
            QueryBuilder<SecurityQuestion, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("operator_type", targetRecord.getOperatorType()).and().eq("question_index", targetRecord.getQuestionIndex());
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the query fails, but an empty list when it succeeds with no matches.
     */
    public List<SecurityQuestion> queryByOperatorType(int operatorType) {
        try {
            QueryBuilder<SecurityQuestion, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("operator_type", operatorType);
            return query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The lookup swallows its own errors and returns null, so a failed lookup also takes the
     * insertIfNotExists branch.
     */
    public boolean insertOrUpdate(SecurityQuestion targetRecord) {
        SecurityQuestion temp = query(targetRecord);
        try {
            if (temp != null) {
                targetRecord.setId(temp.getId());
                // A question with the same operator and index exists, so its id is copied onto the
                // record before insert.
                return insert(targetRecord) > 0;
            } else {
                // No matching question exists, so success means insertIfNotExists returned a
                // non-null record.
                return insertIfNotExists(targetRecord) != null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
