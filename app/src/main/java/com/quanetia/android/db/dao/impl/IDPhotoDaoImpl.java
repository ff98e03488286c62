/*
 * Gives IDPhoto rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws the
 * ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.IDPhoto;

import java.sql.SQLException;

/**
 * ID Photo DAO Impl.
 *
 */
public class IDPhotoDaoImpl extends AbstractDaoImpl<IDPhoto, Long> {
    public static final String TABLE_NAME = "id_photo";

    public IDPhotoDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the IDPhoto DAO from the helper; an SQLException propagates.
     */
    @Override
    public Dao<IDPhoto, Long> getDao() throws SQLException {
        return databaseHelper.getDao(IDPhoto.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
