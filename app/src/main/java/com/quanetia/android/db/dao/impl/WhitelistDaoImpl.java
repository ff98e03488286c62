/*
 * Gives Whitelist rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper picks the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.Whitelist;

import java.sql.SQLException;

/**
 * Whitelist DAO Implementation.
 *
 */
public class WhitelistDaoImpl extends AbstractDaoImpl<Whitelist, Long> {
    public static final String TABLE_NAME = "whitelist";

    public WhitelistDaoImpl(Context context) {
        super(context);
    }

    @Override
    public Dao<Whitelist, Long> getDao() throws SQLException {
        return databaseHelper.getDao(Whitelist.class);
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
