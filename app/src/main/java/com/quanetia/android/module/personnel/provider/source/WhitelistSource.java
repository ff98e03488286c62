/*
 * Looks up whitelist entries by identity number or key and writes them with insert-or-update
 * through WhitelistDao. Each write that changes a row posts a row-changed notice. Blacklist
 * entries are checked or removed by identity number through BlacklistDao.
 */
package com.quanetia.android.module.personnel.provider.source;

import android.content.Context;

import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.db.entity.Whitelist;

import java.sql.SQLException;

/**
 * Twin of BlacklistSource for the whitelist. Every DAO failure is printed and turned into null
 * or false; no SQLException reaches the caller.
 */
public final class WhitelistSource extends DataSource {
	private WhitelistDao mWhitelistDao;
	private BlacklistDao mBlacklistDao;

	public WhitelistSource(Context context) {
		super(context);
		mWhitelistDao = new WhitelistDao(context);
		mBlacklistDao = new BlacklistDao(context);
	}

	/**
	 * Null means either that no row matched or that the query failed.
	 */
	public Whitelist loadWhitelist(String identityNumber) {
		try {
			return mWhitelistDao.queryByIdentityNumber(identityNumber);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Whitelist loadWhitelist(long id) {
		try {
			return mWhitelistDao.queryForKey(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean insertOrUpdateWhitelist(Whitelist whitelist) {
		if (whitelist == null) {
			return false;
		}
		try {
			// Rows are matched by identity number; an existing row lends its id to the update.
			Whitelist dbValue = mWhitelistDao.queryByIdentityNumber(whitelist.getIdentityNumber());
			boolean needUpdate = false;
			if (dbValue != null) {
				// The comparison runs before the stored id is copied onto the input.
				needUpdate = !mWhitelistDao.objectsEqual(whitelist, dbValue);
				whitelist.setId(dbValue.getId());
			}
			if (dbValue == null) {
				boolean modified = mWhitelistDao.insertIfNotExists(whitelist) != null;
				if (modified) {
					// A new row is announced with kind 0 and a changed row with kind 1, each only
					// when the write reports a change.
					DataProvider.getDefault().notifyTableRowChangedAsync("whitelist", 0, whitelist.getIdentityNumber(), whitelist.getId());
				}
				return modified;
			} else if (needUpdate) {
				whitelist.updateChanges();
				boolean modified = mWhitelistDao.update(whitelist) > 0;
				if (modified) {
					DataProvider.getDefault().notifyTableRowChangedAsync("whitelist", 1, whitelist.getIdentityNumber(), whitelist.getId());
				}
				return modified;
			}
			// A stored row equal to the input needs no write and no notice, and still counts as
			// success.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public long getWhitelistCount() {
		try {
			return mWhitelistDao.count();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 10000;
	}

	/**
	 * False covers both "not listed" and a failed query.
	 */
	public boolean isBlacklist(String identityNumber) {
		try {
			return mBlacklistDao.queryByIdentityNumber(identityNumber) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A failure is only printed, so the caller cannot tell whether any row was removed.
	 */
	public void deleteBlacklist(String identityNumber) {
		try {
			mBlacklistDao.deleteByIdentityNumber(identityNumber);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
