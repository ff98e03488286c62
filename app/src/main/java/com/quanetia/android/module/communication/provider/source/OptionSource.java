/*
 * Wraps an OptionDao so callers can read and write Option records without handling SQLException; a
 * failure is printed and becomes false or null. The sync hooks inherited from DataSource report no
 * sync work for options: flag updates return false, id and queue lookups return null, and both
 * foreign-item checks return true for any row id.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.Option;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.dao.OptionDao;

import java.sql.SQLException;
import java.util.List;

public class OptionSource extends DataSource {
    private OptionDao mDao;

    public OptionSource(Context context) {
        super(context);

        mDao = new OptionDao(context);
    }

    /**
     * Returns the DAO's result, or false when the DAO throws SQLException, so false can mean
     * either a refused write or a database error.
     */
    public boolean setOption(Option o) {
        try {
            return mDao.setOption(o);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null result may come from the DAO itself or from a caught SQLException, and callers cannot
     * tell the two apart here.
     */
    public Option getOption(String key) {
        try {
            return mDao.getOption(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return false;
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return false;
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        return null;
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return true;
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return true;
    }

    @Override
    public boolean clearAll() {
        return false;
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return null;
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return null;
    }
}
