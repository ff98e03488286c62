/*
 * Gives PersonnelPhoto rows, keyed by Long, the shared AbstractDaoImpl operations; getDao draws
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.PersonnelPhoto;

import java.sql.SQLException;

/**
 * Personnel Photo DAO Implementation.
 *
 */
public class PersonnelPhotoDaoImpl extends AbstractDaoImpl<PersonnelPhoto, Long> {
    public static final String TABLE_NAME = "personnel_photo";

    public PersonnelPhotoDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the PersonnelPhoto DAO from the helper; an SQLException is left for the caller.
     */
    @Override
    public Dao<PersonnelPhoto, Long> getDao() throws SQLException {
        return databaseHelper.getDao(PersonnelPhoto.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
