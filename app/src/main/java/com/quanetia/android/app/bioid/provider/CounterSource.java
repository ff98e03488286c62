/*
 * Reads the row counts of the personnel, blacklist and whitelist tables through one DAO each, all
 * built from the same Context in the constructor. Each getter returns 0 after printing the stack
 * trace when the count query throws SQLException, so a failed query looks the same as an empty
 * table.
 */
package com.quanetia.android.app.bioid.provider;

import android.content.Context;

import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.WhitelistDao;

import java.sql.SQLException;

public class CounterSource extends DataSource {
    private PersonnelDao mPersonnelDao;
    private BlacklistDao mBlacklistDao;
    private WhitelistDao mWhitelistDao;

    public CounterSource(Context context) {
        super(context);

        mPersonnelDao = new PersonnelDao(context);
        mBlacklistDao = new BlacklistDao(context);
        mWhitelistDao = new WhitelistDao(context);
    }

    public long getPersonCount() {
        long count = 0;
        try {
            // Nothing is cached, so every call runs a fresh count query.
            count = mPersonnelDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public long getBlacklistCount() {
        long count = 0;
        try {
            count = mBlacklistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public long getWhitelistCount() {
        long count = 0;
        try {
            count = mWhitelistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
