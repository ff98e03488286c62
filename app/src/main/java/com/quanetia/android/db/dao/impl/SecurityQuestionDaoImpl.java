/*
 * Gives SecurityQuestion rows, keyed by Long, the shared AbstractDaoImpl operations; getDao takes
 * the ORMLite DAO from the inherited databaseHelper, and getDatabaseHelper ties the class to the
 * work database.
 */
package com.quanetia.android.db.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanetia.android.db.OrmLiteDatabaseHelper;
import com.quanetia.android.db.WorkDatabaseHelper;
import com.quanetia.android.db.entity.SecurityQuestion;

import java.sql.SQLException;

/**
 * Security Question DAO Implementation.
 *
 */
public class SecurityQuestionDaoImpl extends AbstractDaoImpl<SecurityQuestion, Long> {
    public static final String TABLE_NAME = "security_question";

    public SecurityQuestionDaoImpl(Context context) {
        super(context);
    }

    /**
     * Fetches the SecurityQuestion DAO from the helper; an SQLException there propagates.
     */
    @Override
    public Dao<SecurityQuestion, Long> getDao() throws SQLException {
        return databaseHelper.getDao(SecurityQuestion.class);
    }

    @Override
    public OrmLiteDatabaseHelper getDatabaseHelper(Context context) {
        return WorkDatabaseHelper.getHelper(context);
    }
}
