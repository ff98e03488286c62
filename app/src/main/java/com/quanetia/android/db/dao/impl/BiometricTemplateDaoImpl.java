/*
 * Gives BiometricTemplate rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.BiometricTemplate;

import java.sql.SQLException;

/**
 * Biometric Template DAO Implementation.
 *
 */
public class BiometricTemplateDaoImpl extends AbstractDaoImpl<BiometricTemplate, Long> {
    public static final String TABLE_NAME = "biometric_template";

    public BiometricTemplateDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the BiometricTemplate DAO with a Long id type from the helper; an SQLException there
     * propagates.
     */
    @Override
    public Dao<BiometricTemplate, Long> getDao() throws SQLException {
        return databaseHelper.getDao(BiometricTemplate.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
