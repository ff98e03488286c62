/*
 * Gives SilentMessageQueue rows, keyed by Long, the shared AbstractDaoImpl operations; getDao
 * draws the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper selects the work
 * database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.SilentMessageQueue;

import java.sql.SQLException;

/**
 * Slave Message Queue DAO Implementation.
 *
 */
public class SilentMessageQueueDaoImpl extends AbstractDaoImpl<SilentMessageQueue, Long> {
    public static final String TABLE_NAME = "slave_message_queue";

    public SilentMessageQueueDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the SilentMessageQueue DAO with a Long id type from the helper; an SQLException
     * there reaches the caller.
     */
    @Override
    public Dao<SilentMessageQueue, Long> getDao() throws SQLException {
        return databaseHelper.getDao(SilentMessageQueue.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
