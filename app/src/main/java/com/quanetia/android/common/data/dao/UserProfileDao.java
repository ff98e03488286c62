package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.quanetia.android.db.dao.impl.UserProfileDaoImpl;
import com.quanetia.android.db.entity.UserProfile;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class UserProfileDao extends UserProfileDaoImpl {
    public UserProfileDao(Context context) {
        super(context);
    }

    /**
     * query UserProfile Which no record in Personnel
     *
     * @return UserProfile which no record in Personnel
     * @throws SQLException
     */
    public List<UserProfile> queryNonPersonnelUserProfile() throws SQLException {
        // Returns profiles that no personnel row points to. Under SQL null rules, a single NULL
        // personnel.user_profile_id would make NOT IN match nothing, so null ids are left out of the subquery.
        String sql = "select u.* from %s u where u.%s not in (select p.%s from %s p where p.%3$s is not null)";
        GenericRawResults<UserProfile> genericRawResults = null;
        try {
            genericRawResults = this.queryRaw(String.format(sql,
                    "user_profile",
                    "_id",
                    "user_profile_id",
                    "personnel"), getDao().getRawRowMapper());
            if (genericRawResults == null) {
                return null;
            }
            // getResults reads every row into memory before the finally block closes the results.
            return genericRawResults.getResults();
        } finally {
            if (genericRawResults != null) {
                try {
                    genericRawResults.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
