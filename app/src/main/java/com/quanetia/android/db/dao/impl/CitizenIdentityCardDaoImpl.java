/*
 * Gives CitizenIdentityCard rows the shared AbstractDaoImpl operations; unlike most of these DAOs
 * the id type is String, not Long, so lookups by id take text.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.CitizenIdentityCard;

import java.sql.SQLException;

/**
 * Citizen Identity Card Information DAO Implementation.
 *
 */
public class CitizenIdentityCardDaoImpl extends AbstractDaoImpl<CitizenIdentityCard, String> {
    public static final String TABLE_NAME = "citizen_identity_card";

    public CitizenIdentityCardDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the CitizenIdentityCard DAO from the inherited databaseHelper; its String type
     * argument must match the entity's id field, and an SQLException propagates.
     */
    @Override
    public Dao<CitizenIdentityCard, String> getDao() throws SQLException {
        return databaseHelper.getDao(CitizenIdentityCard.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
