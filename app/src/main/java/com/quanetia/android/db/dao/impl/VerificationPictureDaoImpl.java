/*
 * Gives VerificationPicture rows, keyed by Long, the shared AbstractDaoImpl operations; getDao
 * draws the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.VerificationPicture;

import java.sql.SQLException;

/**
 * Verification Picture DAO Implementation.
 *
 */
public class VerificationPictureDaoImpl extends AbstractDaoImpl<VerificationPicture, Long> {
    public static final String TABLE_NAME = "verification_picture";

    public VerificationPictureDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the VerificationPicture DAO with a Long id type from the helper; an SQLException
     * propagates.
     */
    @Override
    public Dao<VerificationPicture, Long> getDao() throws SQLException {
        return databaseHelper.getDao(VerificationPicture.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
