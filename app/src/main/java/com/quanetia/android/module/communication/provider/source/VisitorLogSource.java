/*
 * Handles ID verification logs stored through IDVerifyLogDao, using the same cycle as the other
 * log sources: flag a range, read flagged ids in batches, load them, then mark them synced.
 * Whole-table sync info comes from the DAO, while getSyncInfoForPin returns null for every pin.
 * clearAll wipes the log table, and on success cleans the stored ID verification pictures and the
 * "id_verify_log" category.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.IDVerifyLogDao;

import java.util.List;

public class VisitorLogSource extends DataSource {
    private IDVerifyLogDao mIDVerifyLogDao;

    public VisitorLogSource(Context context) {
        super(context);

        mIDVerifyLogDao = new IDVerifyLogDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mIDVerifyLogDao.querySyncInfo();
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mIDVerifyLogDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mIDVerifyLogDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Returns at most limit ids per call.
        return mIDVerifyLogDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return mIDVerifyLogDao.isForeignItemSyncedForId(rowId);
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return mIDVerifyLogDao.isForeignItemExistedForId(rowId);
    }

    /**
     * No picture table is cleared here, only the log table. Picture files are removed from
     * "/id_verify_picture" by directory cleanup, and only after the table was cleared.
     */
    @Override
    public boolean clearAll() {
        boolean result = mIDVerifyLogDao.clearAll();
        if (result) {
            RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/id_verify_picture"));
            RedundantDataEliminator.eliminate(getContext(), "id_verify_log", null);
        }
        return result;
    }

    /**
     * Returns the rows for a batch of ids taken from getSilentSyncingIds; markVisitorLogsAsSynced
     * then sets FLAG_SYNCED on the same kind of id list.
     */
    public List<IDVerifyLog> loadVisitorLogs(List<Long> idList) {
        return mIDVerifyLogDao.queryUnsyncItemByIds(idList);
    }

    public boolean markVisitorLogsAsSynced(List<Long> idList) {
        return mIDVerifyLogDao.updateSyncFlagByIds(idList, BaseEntity.FLAG_SYNCED);
    }
}
