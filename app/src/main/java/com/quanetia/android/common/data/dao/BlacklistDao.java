/*
 * Reads and deletes blacklist rows, matching on identity_number or on name through ORMLite
 * builders. Searches use SQL LIKE, and the projection query fills only the identity_number column.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.BlacklistDaoImpl;
import com.quanetia.android.db.entity.Blacklist;

import java.sql.SQLException;
import java.util.List;

public class BlacklistDao extends BlacklistDaoImpl {

	public BlacklistDao(Context context) {
		super(context);
	}
	
	/** 计算总数 **/
	@Override
	public long count() throws SQLException {
		// Counts the table's rows through a count-of query on _id without loading any entities.
		QueryBuilder<Blacklist, Long> builder = queryBuilder();
		builder.setCountOf(true);
		builder.selectColumns("_id");
		return countOf(builder.prepare());
	}
	
	/**
	 * Returns the first row whose identity_number matches exactly, or null when none does.
	 */
	public Blacklist queryByIdentityNumber(String identityNumber) throws SQLException {
		QueryBuilder<Blacklist, Long> builder = queryBuilder();
		builder.where().eq("identity_number", identityNumber);
		return builder.queryForFirst();
	}

	public List<Blacklist> filterByIdentityNumberOrName(String filter) throws SQLException {
		QueryBuilder<Blacklist, Long> builder = queryBuilder();
		// Wraps the filter in % on both sides, so any row whose name or identity_number contains
		// it matches. A % or _ inside the filter also acts as a LIKE wildcard.
		builder.where().like("name", "%" + filter + "%").or().like("identity_number", "%" + filter + "%");
		builder.distinct();
		return builder.query();
	}
	
	public List<Blacklist> queryIdentityNumber() throws SQLException {
		QueryBuilder<Blacklist, Long> builder = queryBuilder();
		// Only identity_number is selected, so the other fields of each returned entity keep their
		// default values.
		builder.selectColumns("identity_number");
		return builder.query();
	}

	public boolean deleteByIdentityNumber(String identityNumber) throws SQLException {
		DeleteBuilder<Blacklist, Long> builder = deleteBuilder();
		builder.where().eq("identity_number", identityNumber);
		// Returns true when at least one row with that identity_number was removed.
		return builder.delete() > 0;
	}

	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}
	
	

}
