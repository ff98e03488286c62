/*
 * Gives Personnel rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper picks the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.Personnel;

import java.sql.SQLException;

/**
 * Personnel DAO Implementation.
 *
 */
public class PersonnelDaoImpl extends AbstractDaoImpl<Personnel, Long> {
    public static final String TABLE_NAME = "personnel";

    public PersonnelDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the Personnel DAO from the helper; an SQLException there propagates.
     */
    @Override
    public Dao<Personnel, Long> getDao() throws SQLException {
        return databaseHelper.getDao(Personnel.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
