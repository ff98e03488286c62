/*
 * Gives BiometricImage rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper points at the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.BiometricImage;

import java.sql.SQLException;

/**
 * Biometric Image DAO Implementation
 *
 */
public class BiometricImageDaoImpl extends AbstractDaoImpl<BiometricImage, Long> {
    public static final String TABLE_NAME = "biometric_image";

    public BiometricImageDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the BiometricImage DAO from the helper; an SQLException is not caught here and
     * reaches the caller.
     */
    @Override
    public Dao<BiometricImage, Long> getDao() throws SQLException {
        return databaseHelper.getDao(BiometricImage.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
