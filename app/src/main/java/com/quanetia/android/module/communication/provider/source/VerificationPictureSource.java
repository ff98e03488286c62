/*
 * Verification pictures are synced through one VerificationPictureDao made in the constructor, and
 * every sync override except getSyncInfoForPin and clearAll passes its arguments straight to it.
 * getSilentSyncingIds returns ids whose flag is FLAG_SILENT_SYNCING. loadVerificationPicture and
 * markVerificationPictureAsSynced then each work on a single such id. The DAO is the only state
 * the methods share.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.module.communication.provider.dao.VerificationPictureDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Verification picture source. Pictures are loaded and marked synced one id at a time, unlike the
 * list-based sources.
 */
public class VerificationPictureSource extends DataSource {

    /**
     * Set once in the constructor and never replaced, so all methods read and write the same table
     * through it.
     */
    private VerificationPictureDao mVerificationPictureDao;

    public VerificationPictureSource(Context context) {
        super(context);

        mVerificationPictureDao = new VerificationPictureDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mVerificationPictureDao.querySyncInfo();
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        // Pictures carry no per-pin sync info, so this always returns null.
        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mVerificationPictureDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mVerificationPictureDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Returns at most limit candidate ids per call.
        return mVerificationPictureDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return mVerificationPictureDao.isForeignItemSyncedForId(rowId);
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return mVerificationPictureDao.isForeignItemExistedForId(rowId);
    }

    /**
     * Always false; VerificationLogSource.clearAll clears the picture table instead.
     */
    @Override
    public boolean clearAll() {
        return false;
    }

    /**
     * Returns null if the query throws SQLException.
     */
    public VerificationPicture loadVerificationPicture(long id) {
        try {
            // Only SQLException is caught here; any runtime exception from the DAO passes through
            // to the caller.
            return mVerificationPictureDao.queryUnsyncItemById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached only after a caught SQLException, whose stack trace has already been printed.
        return null;
    }

    public boolean markVerificationPictureAsSynced(long id) {
        // Sync flag 1 marks this picture as synced.
        return mVerificationPictureDao.updateSyncFlagById(id, BaseEntity.FLAG_SYNCED);
    }
}
