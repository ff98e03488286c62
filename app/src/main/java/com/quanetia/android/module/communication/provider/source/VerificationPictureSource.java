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
        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long timestamp, long id) {
        return mVerificationPictureDao.updateSyncFlagAsSilent(timestamp, id);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long timestamp, long id) {
        return mVerificationPictureDao.resetSyncFlagAsSilent(timestamp, id);
    }

    @Override
    public List<Long> getSilentSyncingIds(long id, long timestamp, int direction) {
        // Returns at most 10 candidate ids per call.
        return mVerificationPictureDao.queryIdsBySyncFlag(id, timestamp, direction, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long foreignId) {
        return mVerificationPictureDao.isForeignItemSyncedForId(foreignId);
    }

    @Override
    public boolean isForeignItemExisted(long foreignId) {
        return mVerificationPictureDao.isForeignItemExistedForId(foreignId);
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
            return mVerificationPictureDao.queryUnsyncItemById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean markVerificationPictureAsSynced(long id) {
        // Sync flag 1 marks this picture as synced.
        return mVerificationPictureDao.updateSyncFlagById(id, BaseEntity.FLAG_SYNCED);
    }
}
