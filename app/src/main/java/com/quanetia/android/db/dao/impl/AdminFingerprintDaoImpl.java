/*
 * Gives AdminFingerprint rows, keyed by Long, the shared operations of AbstractDaoImpl; getDao
 * takes the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper ties the class to
 * the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.AdminFingerprint;

import java.sql.SQLException;

/**
 * Admin Fingerprint DAO Implementation.
 *
 */
public class AdminFingerprintDaoImpl extends AbstractDaoImpl<AdminFingerprint, Long> {
    public static final String TABLE_NAME = "admin_fingerprint";

    public AdminFingerprintDaoImpl(Context context) {
        super(context);
    }

    /**
     * Looks up the AdminFingerprint DAO on the helper; an SQLException raised there passes
     * straight to the caller.
     */
    @Override
    public Dao<AdminFingerprint, Long> getDao() throws SQLException {
        return databaseHelper.getDao(AdminFingerprint.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
