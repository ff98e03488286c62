/*
 * Looks up ID photo rows by identity_number. It returns whole rows, or only the _data column when
 * just the photo data is needed.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.IDPhotoDaoImpl;
import com.quanetia.android.db.entity.IDPhoto;

import java.sql.SQLException;
import java.util.List;

public class IDPhotoDao extends IDPhotoDaoImpl {

	public IDPhotoDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns the first full row for the identity number, or null when none exists.
	 */
	public IDPhoto queryByIdentityNumber(String identityNumber) throws SQLException {
		QueryBuilder<IDPhoto, Long> builder = queryBuilder();
		builder.where().eq("identity_number", identityNumber);
		return builder.queryForFirst();
	}

	public IDPhoto queryDataByIdentityNumber(String identityNumber) throws SQLException {
		QueryBuilder<IDPhoto, Long> builder = queryBuilder();
		// Only _data is selected, so the returned entity carries photo data but not its
		// identity_number or other fields.
		builder.selectColumns("_data");
		builder.where().eq("identity_number", identityNumber);
		return builder.queryForFirst();
	}

	public List<IDPhoto> queryDataByIdentityNumberList(List<String> list) throws SQLException {
		QueryBuilder<IDPhoto, Long> builder = queryBuilder();
		builder.selectColumns("_data");
		// Matches every identity number in the list with SQL IN. Since only _data is loaded, the
		// results do not show which number each photo belongs to.
		builder.where().in("identity_number", list);
		return builder.query();
	}

	@Override
	public String getDaoOperator() {
		return "LOCAL";
	}


}
