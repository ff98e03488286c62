/*
 * Queries and deletes whitelist rows through ORMLite builders, using identity_number for lookups.
 * Text search matches name or identity number as substrings. Deletion removes every row with the
 * given identity number.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.WhitelistDaoImpl;
import com.quanetia.android.db.entity.Whitelist;

import java.sql.SQLException;
import java.util.List;

public class WhitelistDao extends WhitelistDaoImpl {

    public WhitelistDao(Context context) {
        super(context);
    }

    /**
     * Counts rows with COUNT over _id instead of loading entities.
     */
    @Override
    public long count() throws java.sql.SQLException {
        QueryBuilder<Whitelist, Long> builder = queryBuilder();
        builder.setCountOf(true);
        builder.selectColumns("_id");
        return countOf(builder.prepare());
    }

    /**
     * Matches the identity number exactly and returns the first matching row, or null.
     */
    public Whitelist queryByIdentityNumber(String identityNumber) throws java.sql.SQLException {
        QueryBuilder<Whitelist, Long> builder = queryBuilder();
        builder.where().eq("identity_number", identityNumber);
        return queryForFirst(builder.prepare());
    }

    public List<Whitelist> filterByIdentityNumberOrName(String text) throws java.sql.SQLException {
        QueryBuilder<Whitelist, Long> builder = queryBuilder();
        // A row qualifies if either column contains text; distinct drops repeated rows from the
        // result.
        builder.where().like("name", "%" + text + "%").or().like("identity_number", "%" + text + "%");
        builder.distinct();
        return query(builder.prepare());
    }

    public List<Whitelist> queryIdentityNumber() throws java.sql.SQLException {
        QueryBuilder<Whitelist, Long> builder = queryBuilder();
        // Only identity_number is requested, so the returned objects carry that column and not the
        // rest of the row.
        builder.selectColumns("identity_number");
        return query(builder.prepare());
    }

    /**
     * Removes every row with exactly this identity number and returns true if at least one was
     * deleted.
     */
    public boolean deleteByIdentityNumber(String identityNumber) throws java.sql.SQLException {
        DeleteBuilder<Whitelist, Long> builder = deleteBuilder();
        builder.where().eq("identity_number", identityNumber);
        return delete(builder.prepare()) > 0;
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
