/*
 * Gives IDVerifyLog rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper points at the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.IDVerifyLog;

import java.sql.SQLException;

/**
 * ID Verify Record DAO Implementation.
 *
 */
public class IDVerifyLogDaoImpl extends AbstractDaoImpl<IDVerifyLog, Long> {
    public static final String TABLE_NAME = "id_verify_log";

    public IDVerifyLogDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the IDVerifyLog DAO from the helper; an SQLException there reaches the caller.
     */
    @Override
    public Dao<IDVerifyLog, Long> getDao() throws SQLException {
        return databaseHelper.getDao(IDVerifyLog.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
