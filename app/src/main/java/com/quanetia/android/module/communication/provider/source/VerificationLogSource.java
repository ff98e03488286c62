/*
 * Drives upload of verification log rows. A range of row ids is flagged through
 * updateSyncFlagAsSilent, the flagged ids are read back in limited batches, loaded with
 * loadVerificationLogs and then marked FLAG_SYNCED. resetSyncFlagAsSilent passes a range to the
 * DAO's reset, and the foreign-item checks defer to the DAO for each row id.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.VerificationLogDao;
import com.quanetia.android.module.communication.provider.dao.VerificationPictureDao;

import java.util.List;

/**
 * Verification log source. It syncs in batches sized by the caller and has no per-pin sync info.
 */
public class VerificationLogSource extends DataSource {
    private VerificationLogDao mVerificationLogDao;

    public VerificationLogSource(Context context) {
        super(context);

        mVerificationLogDao = new VerificationLogDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mVerificationLogDao.querySyncInfo();
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mVerificationLogDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mVerificationLogDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Ids are chosen by the FLAG_SILENT_SYNCING flag within fromRowId to toRowId, capped at
        // limit.
        return mVerificationLogDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return mVerificationLogDao.isForeignItemSyncedForId(rowId);
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return mVerificationLogDao.isForeignItemExistedForId(rowId);
    }

    /**
     * Verification pictures are cleared first and their result is ignored. Directory cleanup and
     * cleanup of the "verification_log" category run only when the log table was cleared.
     */
    @Override
    public boolean clearAll() {
        VerificationPictureDao verificationPictureDao = new VerificationPictureDao(getContext());
        verificationPictureDao.clearAll();

        boolean result = mVerificationLogDao.clearAll();
        if (result) {
            RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/verification_picture"));
            RedundantDataEliminator.eliminate(getContext(), "verification_log", null);
        }
        return result;
    }

    /**
     * Loads the rows for a batch of ids; markVerificationLogsAsSynced takes the same kind of id
     * list and sets FLAG_SYNCED on those rows.
     */
    public List<VerificationLog>  loadVerificationLogs(List<Long> idList) {
        return mVerificationLogDao.queryUnsyncItemByIds(idList);
    }

    public boolean markVerificationLogsAsSynced(List<Long> idList) {
        return mVerificationLogDao.updateSyncFlagByIds(idList, BaseEntity.FLAG_SYNCED);
    }
}
