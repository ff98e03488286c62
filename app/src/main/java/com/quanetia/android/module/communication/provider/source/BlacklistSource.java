/*
 * Serves the blacklist table to the sync layer and enforces a 5000-entry cap on new identity
 * numbers. Deletes also clear leftover data tied to the removed identity numbers, and sync loading
 * and marking go through BlacklistDao by row id. The per-pin sync info is always null, and the
 * foreign-item checks always return true.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.BlacklistDao;

import java.sql.SQLException;
import java.util.List;

public class BlacklistSource extends DataSource {

	private BlacklistDao mBlacklistDao;

	public BlacklistSource(Context context) {
		super(context);

		mBlacklistDao = new BlacklistDao(context);
	}

	@Override
	public SilentMessageQueue getSyncInfo() {
		return mBlacklistDao.querySyncInfo();
	}

	@Override
	public SilentMessageQueue getSyncInfoForPin(String pin) {
		return null;
	}

	@Override
	public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
		return mBlacklistDao.updateSyncFlagAsSilent(fromRowId, toRowId);
	}

	@Override
	public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
		return mBlacklistDao.resetSyncFlagAsSilent(fromRowId, toRowId);
	}

	@Override
	public List<Long> getSilentSyncingIds(long fromRowId, long toRowId,
			int limit) {
		// Silent sync reads at most limit ids per call.
		return mBlacklistDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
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
		return mBlacklistDao.clearAll();
	}
	
	public long getIDVerifyLogCount(String identityNumber) {
		return mBlacklistDao.getIDVerifyLogCount(identityNumber);
	}

	public boolean deleteBlacklists(List<String> identityNumbers) {
		
		boolean isSucceed = mBlacklistDao
				.deleteByIdentityNumbers(identityNumbers);
		
		if (isSucceed) {
			// The cleanup runs only after the rows are deleted, using the "blacklist" category and
			// the same identity numbers.
			RedundantDataEliminator.eliminate(getContext(), "blacklist", identityNumbers.toArray(new String[0]));
		}

		return isSucceed;
	}

	public boolean updateBlacklists(Blacklist blacklist) throws LimitExceededException {
		
		// The identity number is the match key, so an entry without one returns false without any
		// database access.
		if (TextUtils.isEmpty(blacklist.getIdentityNumber())) {
			return false;
		}

		// The cap applies only to new identity numbers, and existing entries can still be updated
		// at the limit. For example, with 5000 rows a new identity number throws "-10".
		if (mBlacklistDao.queryItem(blacklist) == null) {
			// Check the blacklist limit
			if (getBlacklistCount() >= 5000L) {
				throw new LimitExceededException("-10", "The black limit has exceeded");
			}
		}

		return mBlacklistDao.insertOrUpdateItem(blacklist);
	}

	/**
	 * A count of records in the Blacklist table.
	 * 
	 * @return a count of records in the Blacklist table.
	 */
	public long getBlacklistCount() {

		try {
			return mBlacklistDao.count();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Returns 0 on a count failure, the same value as an empty table.
		return 0;
	}

	public List<Blacklist> loadBlacklists(List<Long> rowIds) {
		return mBlacklistDao.queryUnsyncItemByIds(rowIds);
	}

	public void markBlacklistsAsSynced(List<Long> rowIds) {
		// The update result is discarded, so callers get no signal if marking fails.
		mBlacklistDao.updateSyncFlagByIds(rowIds, BaseEntity.FLAG_SYNCED);
	}

}
