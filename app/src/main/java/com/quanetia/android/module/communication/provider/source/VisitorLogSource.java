package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.IDVerifyLogDao;

import java.util.List;

/**
 * Visitor log source, backed by the ID verify log table. It has no per-pin sync info.
 */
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
        // Visitor logs are not tracked per pin, so this always returns null.
        return null;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long timestamp, long id) {
        return mIDVerifyLogDao.updateSyncFlagAsSilent(timestamp, id);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long timestamp, long id) {
        return mIDVerifyLogDao.resetSyncFlagAsSilent(timestamp, id);
    }

    @Override
    public List<Long> getSilentSyncingIds(long id, long timestamp, int direction) {
        // Returns at most 10 ids per call.
        return mIDVerifyLogDao.queryIdsBySyncFlag(id, timestamp, direction, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long foreignId) {
        return mIDVerifyLogDao.isForeignItemSyncedForId(foreignId);
    }

    @Override
    public boolean isForeignItemExisted(long foreignId) {
        return mIDVerifyLogDao.isForeignItemExistedForId(foreignId);
    }

    @Override
    public boolean clearAll() {
        // The ID verify picture directory and leftover "id_verify_log" data are purged only when
        // the table clear succeeds.
        boolean result = mIDVerifyLogDao.clearAll();
        if (result) {
            RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/id_verify_picture"));
            RedundantDataEliminator.eliminate(getContext(), "id_verify_log", null);
        }
        return result;
    }

    public List<IDVerifyLog> loadVisitorLogs(List<Long> idList) {
        return mIDVerifyLogDao.queryUnsyncItemByIds(idList);
    }

    public boolean markVisitorLogsAsSynced(List<Long> idList) {
        // Sync flag 1 marks the listed visitor logs as synced.
        return mIDVerifyLogDao.updateSyncFlagByIds(idList, BaseEntity.FLAG_SYNCED);
    }
}
