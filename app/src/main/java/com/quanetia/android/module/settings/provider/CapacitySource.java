/*
 * Reports how many records the capacity figures cover by asking one DAO per table for its count.
 * Every getter catches SQLException, prints the stack trace and returns 0, so a caller cannot tell
 * an empty table from a failed query. All DAOs are built in the constructor from the same Context,
 * so the getters can be called in any order right after construction and keep no other state.
 */
package com.quanetia.android.module.settings.provider;

import android.content.Context;

import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.data.dao.WhitelistDao;

import java.sql.SQLException;

public class CapacitySource extends DataSource {
    /**
     * One DAO per counted table, created once in the constructor and reused by every count call.
     */
    private PersonnelDao mPersonnelDao;
    private BlacklistDao mBlacklistDao;
    private BiometricTemplateDao mBiometricTemplateDao;
    private IDVerifyLogDao mIDVerifyLogDao;
    private VerificationLogDao mVerificationLogDao;
    private WhitelistDao mWhitelistDao;

    public CapacitySource(Context context) {
        super(context);

        mPersonnelDao = new PersonnelDao(context);
        mBlacklistDao = new BlacklistDao(context);
        mBiometricTemplateDao = new BiometricTemplateDao(context);
        mIDVerifyLogDao = new IDVerifyLogDao(context);
        mVerificationLogDao = new VerificationLogDao(context);
        mWhitelistDao = new WhitelistDao(context);
    }

    public long getPersonnelCount() {
        try {
            return mPersonnelDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getBlacklistCount() {
        try {
            return mBlacklistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cards have no DAO of their own here: they are counted through the personnel DAO, which is
     * given the Context kept by the DataSource base class.
     */
    public long getCardCount() {
        try {
            return mPersonnelDao.countOfCard(getContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getFaceCount() {
        try {
            // 2 = face template type
            return mBiometricTemplateDao.countByType(2);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getFingerprintCount() {
        try {
            // 1 = fingerprint template type
            return mBiometricTemplateDao.countByType(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getEventLogCount() {
        try {
            // Sums the two log tables; if either count throws, the whole result is 0 rather than
            // the part that succeeded.
            return mIDVerifyLogDao.count() + mVerificationLogDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getWhitelistCount() {
        try {
            return mWhitelistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
