/*
 * Gives VerificationLog rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper points at the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.VerificationLog;

import java.sql.SQLException;

/**
 * Verification Log DAO Implementation.
 *
 */
public class VerificationLogDaoImpl extends AbstractDaoImpl<VerificationLog, Long> {
    public static final String TABLE_NAME = "verification_log";

    public VerificationLogDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the VerificationLog DAO from the helper; an SQLException there reaches the caller.
     */
    @Override
    public Dao<VerificationLog, Long> getDao() throws SQLException {
        return databaseHelper.getDao(VerificationLog.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
