/*
 * Gives Blacklist rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper picks the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.Blacklist;

import java.sql.SQLException;

/**
 * Blacklist DAO Implementation.
 *
 */
public class BlacklistDaoImpl extends AbstractDaoImpl<Blacklist, Long> {
    public static final String TABLE_NAME = "blacklist";

    public BlacklistDaoImpl(Context context) {
        super(context);
    }

    @Override
    public Dao<Blacklist, Long> getDao() throws SQLException {
        return databaseHelper.getDao(Blacklist.class);
    }

    /**
     * Uses WorkDatabaseHelper's static getHelper for the given Context, so these rows live in the
     * work database.
     */
    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
