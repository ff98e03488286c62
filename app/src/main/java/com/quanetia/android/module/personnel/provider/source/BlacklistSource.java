/*
 * Wraps the blacklist and whitelist DAOs so callers can work with blacklist rows by identity
 * number or key without handling SQLException. Each caught failure is printed and mapped to a
 * fallback: null, false or 0, or nothing for deleteWhitelist. Inserts first look for a row with
 * the same identity number and only write when there is none or its fields differ. A successful
 * write is then announced through DataProvider with the table name "blacklist". Deletes pass the
 * affected identity numbers to RedundantDataEliminator under that same name.
 */
package com.quanetia.android.module.personnel.provider.source;

import android.content.Context;

import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.gui.util.RedundantDataEliminator;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BlacklistSource extends DataSource {
	private BlacklistDao mBlacklistDao;
	private WhitelistDao mWhitelistDao;

	public BlacklistSource(Context context) {
		super(context);
		mBlacklistDao = new BlacklistDao(context);
		mWhitelistDao = new WhitelistDao(context);
	}

	/**
	 * Returns null both when no row has this identity number and when the query fails, so the two
	 * cases cannot be told apart.
	 */
	public Blacklist loadBlacklist(String identityNumber) {
		try {
			return mBlacklistDao.queryByIdentityNumber(identityNumber);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Blacklist loadBlacklist(long id) {
		try {
			return mBlacklistDao.queryForKey(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Blacklist> loadAllBlacklists() {
		try {
			return mBlacklistDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Blacklist> filterBlacklistByIdentityNumberOrName(String filter) {
		try {
			return mBlacklistDao.filterByIdentityNumberOrName(filter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upserts by identity number. A new identity number is inserted and announced with 0. An
	 * existing one whose fields differ is updated and announced with 1. An existing one with equal
	 * fields returns true with no write and no notice. Null input returns false.
	 */
	public boolean insertBlacklist(Blacklist blacklist) {
		if (blacklist == null) {
			return false;
		}
		try {
			Blacklist dbValue = mBlacklistDao.queryByIdentityNumber(blacklist.getIdentityNumber());
			boolean needUpdate = false;
			if (dbValue != null) {
				needUpdate = !mBlacklistDao.objectsEqual(blacklist, dbValue);
				// The stored id is copied onto the incoming object before any write, so from here
				// on it carries the existing row's key.
				blacklist.setId(dbValue.getId());
			}
			if (dbValue == null) {
				boolean modified = mBlacklistDao.insertIfNotExists(blacklist) != null;
				if (modified) {
					// 通知后台黑名单新增
					DataProvider.getDefault().notifyTableRowChangedAsync("blacklist", 0, blacklist.getIdentityNumber(), blacklist.getId());
				}
				return modified;
			} else if (needUpdate) {
				blacklist.updateChanges();
				boolean modified = mBlacklistDao.update(blacklist) > 0;
				if (modified) {
					DataProvider.getDefault().notifyTableRowChangedAsync("blacklist", 1, blacklist.getIdentityNumber(), blacklist.getId());
				}
				return modified;
			}
			// Reached only when a row exists and equals the incoming one; nothing is written, yet
			// the call counts as success.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean deleteBlacklist(Blacklist blacklist) {
		try {
			return mBlacklistDao.delete(blacklist) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rows are deleted one by one and their identity numbers gathered in a set, so a number shared
	 * by several rows is passed to the eliminator once. Per-row delete results are not checked,
	 * and the method returns true. An empty list still calls the eliminator, with an empty array.
	 */
	public boolean deleteBlacklists(List<Blacklist> list) {
		Set<String> identityNumbers = new HashSet<String>();
		for (Blacklist blacklist : list) {
			deleteBlacklist(blacklist);
			identityNumbers.add(blacklist.getIdentityNumber());
		}

		RedundantDataEliminator.eliminate(getContext(), "blacklist",
				identityNumbers.toArray(new String[0]));
		return true;
	}

	/**
	 * Identity numbers are read before the table is cleared, because afterwards they can no longer
	 * be queried. The eliminator runs only if deleteAll reports success.
	 */
	public boolean deleteAll() {
		try {
			Set<String> identityNumbers = new HashSet<String>();
			List<Blacklist> blacks = mBlacklistDao.queryIdentityNumber();
			for (Blacklist black : blacks) {
				identityNumbers.add(black.getIdentityNumber());
			}
			boolean deleted = mBlacklistDao.deleteAll();
			if (deleted) {
				RedundantDataEliminator.eliminate(getContext(), "blacklist",
						identityNumbers.toArray(new String[0]));
			}
			return deleted;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 0 comes back on a query failure as well as for an empty table.
	 */
	public long getBlacklistCount() {
		try {
			return mBlacklistDao.count();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A failed lookup reads as not whitelisted.
	 */
	public boolean isWhitelist(String identityNumber) {
		try {
			return mWhitelistDao.queryByIdentityNumber(identityNumber) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void deleteWhitelist(String identityNumber) {
		try {
			mWhitelistDao.deleteByIdentityNumber(identityNumber);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
