/*
 * Reads administrator fingerprint rows through ORMLite query builders. Rows come back either as
 * entities or as bare data byte arrays, ordered by _id descending. It also offers lookup by id and
 * a row count, which getCount wraps so callers need not handle SQLException.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.AdminFingerprintDaoImpl;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdminFingerprintDao extends AdminFingerprintDaoImpl {

	public AdminFingerprintDao(Context context) {
		super(context);
	}
	
	/** 计算总数 **/
	@Override
	public long count() throws SQLException {
		// Builds a count-of query on the _id column, so the database returns the number of rows
		// and no entities are loaded.
		QueryBuilder<AdminFingerprint, Long> builder = queryBuilder();
		builder.setCountOf(true);
		builder.selectColumns("_id");
		return countOf(builder.prepare());
	}
	
	/**
	 * Collects getData() from each row, highest _id first. It returns null, not an empty list,
	 * when the table has no rows, so callers must check for null.
	 */
	public List<byte[]> loadAll() throws SQLException {
		QueryBuilder<AdminFingerprint, Long> builder = queryBuilder();
		List<AdminFingerprint> list = builder.orderBy("_id", false).query();
		if (ListUtils.isEmpty(list) || list.size()<=0) {
            return null;
        }
        List<byte[]> bioDatas = new ArrayList<>();
        byte[] bioData;
        for (AdminFingerprint dbData : list) {
            bioData = dbData.getData();
            bioDatas.add(bioData);
        }
        return bioDatas;
	}

	public List<AdminFingerprint> load() throws SQLException {
		QueryBuilder<AdminFingerprint, Long> builder = queryBuilder();
		return builder.orderBy("_id", false).query();
	}
	
	public AdminFingerprint queryById(long id) throws SQLException {
		QueryBuilder<AdminFingerprint, Long> builder = queryBuilder();
		// _id is the primary key, so queryForFirst yields the single matching row, or null if
		// none.
		builder.where().eq("_id", id);
		return builder.queryForFirst();
	}
	
	/**
	 * The long count is narrowed to int, and on SQLException this returns 0. An empty table and a
	 * database failure therefore look the same to callers.
	 */
	public int getCount() {
		int count = 0;
		try {
			count = (int)count();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}
}
