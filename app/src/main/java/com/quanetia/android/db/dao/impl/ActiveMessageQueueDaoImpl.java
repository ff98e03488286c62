package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.ActiveMessageQueue;

import java.sql.SQLException;

/**
 * Master Message Queue DAO Implementation.
 *
 */
public class ActiveMessageQueueDaoImpl extends AbstractDaoImpl<ActiveMessageQueue, Long> {
    /**
     * The queue table is named master_message_queue; use this constant instead of spelling the
     * name out in raw queries.
     */
    public static final String TABLE_NAME = "master_message_queue";

    public ActiveMessageQueueDaoImpl(Context context) {
        super(context);
    }

    /**
     * Returns the ORMLite DAO for ActiveMessageQueue keyed by Long; an SQLException from the helper
     * propagates.
     */
    @Override
    public Dao<ActiveMessageQueue, Long> getDao() throws SQLException {
        return databaseHelper.getDao(ActiveMessageQueue.class);
    }

    /**
     * This DAO uses the work database; only OptionDaoImpl uses the settings database.
     */
    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
