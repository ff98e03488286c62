/*
 * Maps Operator rows, keyed by Long, onto the work database through AbstractDaoImpl, and adds
 * createDefaults to seed a starting operator.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.Operator;

import java.sql.SQLException;

/**
 * Operator DAO Impl.
 *
 */
public class OperatorDaoImpl extends AbstractDaoImpl<Operator, Long> {
    public static final String TABLE_NAME = "operator";

    public OperatorDaoImpl(Context context) {
        super(context);
    }

    @Override
    public Dao<Operator, Long> getDao() throws SQLException {
        return databaseHelper.getDao(Operator.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }

    /**
     * Builds the entity with Operator.createDefault and writes it through the raw DAO's create;
     * nothing checks for an existing row first, and an SQLException from either step propagates.
     */
    public void createDefaults() throws SQLException {
        Operator defaultOperator = Operator.createDefault();
        getDao().create(defaultOperator);
    }
}
