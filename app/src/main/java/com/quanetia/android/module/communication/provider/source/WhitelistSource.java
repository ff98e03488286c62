/*
 * Exposes whitelist rows to the silent-sync flow defined by DataSource, and adds, counts, deletes
 * and marks those entries, delegating every database access to one WhitelistDao. The sync methods
 * pass row-id ranges and sync flags straight through to the DAO. The foreign-item checks always
 * report true, and the per-pin sync info is always null. Writes go through updateWhitelists, which
 * caps the table at 10000 entries for new identity numbers. Deletes notify RedundantDataEliminator
 * only after the DAO reports success.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.WhitelistDao;

import java.sql.SQLException;
import java.util.List;

public class WhitelistSource extends DataSource {

    /**
     * Created in the constructor from the same Context and used by every data method here.
     */
    private WhitelistDao mWhitelistDao;

    public WhitelistSource(Context context) {
        super(context);
        mWhitelistDao = new WhitelistDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mWhitelistDao.querySyncInfo();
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
    public boolean isForeignItemSynced(long rowId) {
        return true;
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mWhitelistDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mWhitelistDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Returns at most limit ids per call.
        return mWhitelistDao.queryIdsBySyncFlag(fromRowId, toRowId, limit,
            BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean clearAll() {
        return mWhitelistDao.clearAll();
    }

    public long getIDVerifyLogCount(String identityNumber) {
        return mWhitelistDao.getIDVerifyLogCount(identityNumber);
    }

    public boolean deleteWhitelists(List<String> identityNumbers) {
        // The DAO removes every row whose identity number is in the list. The result decides
        // whether related data is cleaned up.
        boolean successful = mWhitelistDao.deleteByIdentityNumbers(identityNumbers);
        if (successful) {
            // Runs only after a successful delete, so a failed delete leaves related "whitelist"
            // data in place.
            RedundantDataEliminator.eliminate(getContext(), "whitelist", identityNumbers.toArray(new String[] {}));
        }
        return successful;
    }

    public boolean updateWhitelists(Whitelist whitelist) throws LimitExceededException {
        // IdentityNumber
        if (TextUtils.isEmpty(whitelist.getIdentityNumber())) {
            // A null or empty identity number is rejected here, before any lookup or limit check.
            return false;
        }

        // The limit applies only when queryItem finds no existing row, so an existing entry can
        // still be updated at the cap. Example: with 10000 rows, a new identity number throws, but
        // an existing one is updated; with 9999 rows, a new one is inserted and the count reaches
        // 10000.
        if (mWhitelistDao.queryItem(whitelist) == null
            && getWhitelistCount() >= 10000L) {
            throw new LimitExceededException("-12",
                "The whitelist limit has exceeded");
        }

        return mWhitelistDao.insertOrUpdateItem(whitelist);
    }

    /**
     * Falls back to 0 when counting throws SQLException, which lets the limit check in
     * updateWhitelists pass.
     */
    public long getWhitelistCount() {
        long count = 0;
        try {
            count = mWhitelistDao.count();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<Whitelist> loadWhitelists(List<Long> silentSyncingIds) {
        // Fetches the unsynced whitelist rows among the given ids, typically those returned by
        // getSilentSyncingIds.
        return mWhitelistDao.queryUnsyncItemByIds(silentSyncingIds);
    }

    public void markWhitelistsAsSynced(List<Long> ids) {
        // Sets FLAG_SYNCED on the given rows once they have been sent, so later sync passes skip
        // them.
        mWhitelistDao.updateSyncFlagByIds(ids, BaseEntity.FLAG_SYNCED);
    }
}
