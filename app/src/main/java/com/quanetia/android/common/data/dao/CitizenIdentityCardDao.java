/*
 * Reads identity-card rows keyed by a String id. It either projects just the identity_number
 * column or counts the rows that match one number.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.CitizenIdentityCardDaoImpl;
import com.quanetia.android.db.entity.CitizenIdentityCard;

import java.sql.SQLException;
import java.util.List;

public class CitizenIdentityCardDao extends CitizenIdentityCardDaoImpl {

	public CitizenIdentityCardDao(Context context) {
		super(context);
	}

	/**
	 * Loads every row but fills only identity_number, leaving the other fields at their defaults.
	 */
	public List<CitizenIdentityCard> queryForAllByIdentityNumber() throws SQLException {
		QueryBuilder<CitizenIdentityCard, String> builder = queryBuilder();
		builder.selectColumns("identity_number");
		return builder.query();
	}

	public long countByIdentityNumber(String identityNumber) throws SQLException {
		QueryBuilder<CitizenIdentityCard, String> builder = queryBuilder();
		// setCountOf returns the builder, so the where clause chains onto the same builder, and
		// countOf then returns how many rows have this identity_number.
		builder.setCountOf(true).where().eq("identity_number", identityNumber);
		builder.selectColumns("identity_number");
		return builder.countOf();
	}

	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}
	
	
}
