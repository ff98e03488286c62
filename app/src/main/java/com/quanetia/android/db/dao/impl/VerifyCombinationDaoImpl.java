/*
 * Gives VerifyCombination rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper ties the class to the
 * work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.VerifyCombination;

import java.sql.SQLException;

/**
 * Verify Combination DAO Implementation.
 *
 */
public class VerifyCombinationDaoImpl extends AbstractDaoImpl<VerifyCombination, Long> {
    public static final String TABLE_NAME = "verify_combination";

    public VerifyCombinationDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the VerifyCombination DAO from the helper; an SQLException there propagates.
     */
    @Override
    public Dao<VerifyCombination, Long> getDao() throws SQLException {
        return databaseHelper.getDao(VerifyCombination.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
