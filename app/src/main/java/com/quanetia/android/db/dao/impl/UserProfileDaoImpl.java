/*
 * Gives UserProfile rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.UserProfile;

import java.sql.SQLException;

/**
 * User Profile DAO Implementation.
 *
 */
public class UserProfileDaoImpl extends AbstractDaoImpl<UserProfile, Long> {
    public static final String TABLE_NAME = "user_profile";

    public UserProfileDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the UserProfile DAO from the helper; an SQLException propagates.
     */
    @Override
    public Dao<UserProfile, Long> getDao() throws SQLException {
        return databaseHelper.getDao(UserProfile.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
