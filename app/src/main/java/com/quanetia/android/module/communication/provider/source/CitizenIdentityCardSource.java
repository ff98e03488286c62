/*
 * Adapts the citizen identity card table to the DataSource contract. Only clearAll does real work:
 * it clears the table through the DAO and then cleans the ID photo directory, while every sync
 * hook answers without touching the database.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.CitizenIdentityCardDao;

import java.util.List;

/**
 * Citizen identity card table. It takes no part in silent sync, so those methods return fixed
 * values.
 */
public class CitizenIdentityCardSource extends DataSource {

    /**
     * Created once in the constructor and used only by clearAll.
     */
    private CitizenIdentityCardDao mCitizenIdentityCardDao;

    public CitizenIdentityCardSource(Context context) {
        super(context);

        mCitizenIdentityCardDao = new CitizenIdentityCardDao(context);
    }

    @Override
    public boolean clearAll() {

        boolean isSucceed = mCitizenIdentityCardDao.clearAll();

        if (isSucceed) {
            // The ID photo directory is cleaned only after the table was cleared.
            RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/id_photo"));
        }

        return isSucceed;
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId,
                                          int limit) {
        // Gives null rather than an empty list.
        return null;
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        // Reports true, so no foreign-item check waits on this table.
        return true;
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        // No queue entry exists for this table, so both lookups give null.
        return null;
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return null;
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return true;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        // False, since no rows are ever marked or reset.
        return false;
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return false;
    }

}
