/*
 * Gives UserAvatar rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper picks the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.UserAvatar;

import java.sql.SQLException;

/**
 * User Avatar DAO Implementation
 *
 */
public class UserAvatarDaoImpl extends AbstractDaoImpl<UserAvatar, Long> {
    public static final String TABLE_NAME = "user_avatar";

    public UserAvatarDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the UserAvatar DAO from the helper; an SQLException propagates.
     */
    @Override
    public Dao<UserAvatar, Long> getDao() throws SQLException {
        return databaseHelper.getDao(UserAvatar.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
