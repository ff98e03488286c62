/*
 * Gives TableLog rows, keyed by Long, the shared AbstractDaoImpl operations on the work database,
 * and answers no when the base class asks about content-changed notifications.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.TableLog;

import java.sql.SQLException;

/**
 * Table Log DAO.
 *
 */
public class TableLogDao extends AbstractDaoImpl<TableLog, Long> {
    public TableLogDao(Context context) {
        super(context);
    }

    @Override
    public Dao<TableLog, Long> getDao() throws SQLException {
        return databaseHelper.getDao(TableLog.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }

    /**
     * Returns false to the base class's hook, so writes through this DAO ask for no
     * content-changed notifications, while the other DAOs here leave the hook as inherited.
     */
    @Override
    public boolean deliverContentChangedNotifications() {
        return false;
    }
}
