/*
 * Adapts the blacklist table's DAO to the TableSyncProvider contract, so a sync layer can read and
 * set per-row sync flags, list rows by flag and write incoming rows. Nearly every method hands
 * this DAO to a static DaoUtilities helper, catches SQLException, prints the stack trace and
 * returns a fallback (null, false or FLAG_SYNCED) instead of throwing; count() is the one method
 * that lets SQLException propagate. Client objects are matched to stored rows by the
 * identity_number column, and insertOrUpdateItem uses that match to reuse an existing row's id.
 * The foreign-item checks are constants that always report the item as present and synced.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.BlacklistDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class BlacklistDao extends BlacklistDaoImpl implements TableSyncProvider<Blacklist> {

	
	public BlacklistDao(Context context) {
		super(context);
	}

	@Override
	public String getDaoOperator() {
		// Fixed tag with no lookup; CitizenIdentityCardDao returns the same string.
		return "COMM";
	}

	@Override
	public SilentMessageQueue queryUnsyncInfo() {
		SilentMessageQueue info = null;
		try {
			// On SQLException info stays null, so a caller cannot tell a failed query from a null
			// result returned by the helper.
			info = DaoUtilities.queryUnsyncInfo(this,null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return info;
	}

	@Override
	public SilentMessageQueue querySyncInfo() {
		SilentMessageQueue info = null;
		try {
			info = DaoUtilities.querySyncInfo(this, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return info;
	}

	@Override
	public int querySyncFlagByRowId(long rowId) {
		// This default is also what a failed lookup returns, so a database error makes the row
		// look already synced.
		int syncFlg = BaseEntity.FLAG_SYNCED;
		try {
			syncFlg = DaoUtilities.querySyncFlagByRowId(this,rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return syncFlg;
	}

	@Override
	public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
		List<String> pins = null;
		try {
			// Returns null when the helper throws; the same pattern holds for the row-id and item
			// queries below.
			pins = DaoUtilities.queryPinsBySyncFlag(this,startRowId,endRowId,limit,syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return pins;
	}

	@Override
	public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
		List<Long> rowIds = null;
		try {
			rowIds = DaoUtilities.queryIdsBySyncFlag(this,startRowId,endRowId,limit,syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return rowIds;
	}

	@Override
	public List<Blacklist> queryUnsyncItemByIds(List<Long> rowIds) {
		List<Blacklist> items = null;
		try {
			items = DaoUtilities.queryUnsyncItemByIds(this, rowIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return items;
	}

	@Override
	public Blacklist queryItem(Blacklist clientObj) {
		try {
			// Only identity_number from clientObj is used for the match; queryForFirst returns the
			// first matching row or null, so with duplicate identity numbers which row comes back
			// is up to the database.
			QueryBuilder<Blacklist, Long> qBuilder = queryBuilder();
			
			Where<Blacklist, Long> where = qBuilder.where();
			where.eq("identity_number", clientObj.getIdentityNumber());
			PreparedQuery<Blacklist> pQuery = qBuilder.prepare();
			return queryForFirst(pQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Blacklist queryItemByRowId(long rowId) {
		
		try {
			return queryByRowId(rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public boolean isForeignItemExistedForId(long id) {
		// These three checks return true for any id and never touch the database.
		return true;
	}

	@Override
	public boolean isForeignItemSyncedForId(long id) {
		return true;
	}

	@Override
	public boolean isForeignItemSyncedForRowId(long rowId) {
		return true;
	}

	@Override
	public boolean insertOrUpdateItem(Blacklist clientObj) {
		boolean isSuccess = false;
		
		// reuse the id of an existing entry with the same identity number
		Blacklist oldObj = queryItem(clientObj);
		if(null != oldObj)
		{
			// Overwrites the caller's object in place, so clientObj carries the stored row's id
			// even if the write below fails; when the lookup finds nothing or fails, the id is
			// left as given.
			clientObj.setId(oldObj.getId());
		}
		
		try {
			return DaoUtilities.insertOrUpdateItem(this, clientObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only when the helper throws; a normal result is returned from inside the try.
		return isSuccess;
	}

	@Override
	public boolean insertOrUpdateItems(List<Blacklist> clientObjs) {
		boolean result = false;
		for (Blacklist clientObj : clientObjs) {
			// The call is made before the OR so every item is written; writing result ||
			// insertOrUpdateItem(...) would short-circuit and skip all items after the first
			// success. The method returns true if at least one item succeeded, and false for an
			// empty list.
			boolean aux = insertOrUpdateItem(clientObj);
			result = result || aux;
		}
		
		return result;
	}

	@Override
	public boolean updateSyncFlagById(long id, int syncFlag) {
		
		try {
			return DaoUtilities.updateSyncFlagById(this,id, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagByIds(List<Long> ids, int syncFlag) {
		
		try {
			return DaoUtilities.updateSyncFlagByIds(this, ids, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagByPin(String pin, int syncFlag) {
		
		try {
			return DaoUtilities.updateSyncFlagByPin(this,pin, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagByRowId(long rowId, int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagByRowid(this,rowId, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagByRowIds(List<Long> rowIds, int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagByRowids(this, rowIds, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagByRowIdRange(long rowIdStart, long rowIdEnd,
			int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagByRowidRange(this,rowIdStart, rowIdEnd, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagAsSilent(long rowStart, long rowEnd) {
		try {
			return DaoUtilities.updateSyncFlagAsSilent(this, rowStart, rowEnd, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resetSyncFlagAsSilent(long rowStart, long rowEnd) {
		try {
			return DaoUtilities.resetSyncFlagAsSilent(this, rowStart, rowEnd, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resetUnsyncFlag() {
		try {
			return DaoUtilities.resetUnsyncFlag(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resetSyncFlag() {
		try {
			return DaoUtilities.resetSyncFlag(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean clearAll() {
		try {
			return DaoUtilities.clearAll(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int queryForeignItemSyncFlagByRowId(long rowId) {
		// Constant, like the foreign-item checks above; rowId is ignored.
		return BaseEntity.FLAG_SYNCED;
	}

	/**
	 * Removes every row whose identity_number is in the list with a single DELETE ... WHERE IN
	 * statement. Returns true only when at least one row was deleted, so a list with no matching
	 * rows gives false, the same as an SQLException.
	 */
	public boolean deleteByIdentityNumbers(List<String> identityNumbers) {
		
		boolean isSuccess = false;
		try {
			DeleteBuilder<Blacklist, Long> deleteBuilder = deleteBuilder();
			Where<Blacklist, Long> where = deleteBuilder.where();
			where.in("identity_number", identityNumbers);
			PreparedDelete<Blacklist> prepareStatement = deleteBuilder.prepare();
			int beAffectRows = delete(prepareStatement);
			isSuccess = (beAffectRows > 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	public long getIDVerifyLogCount(String identityNumber)
	{
		long count = 0;
		
		try {
			// Counts rows in id_verify_log, not in the blacklist table; the identity number is
			// bound to the ? placeholder rather than spliced into the SQL. A failure returns 0,
			// the same as no matching rows.
			count = this.queryRawValue("select count(_id) from id_verify_log where identity_number=?", identityNumber);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
public boolean insertItem(Blacklist item)
	{
		boolean result = false;
		
		try {
			// Unlike insertOrUpdateItem, there is no identity_number lookup first; the item goes
			// to the helper exactly as passed.
			result = DaoUtilities.insertIfNotExists(this, item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	public boolean updateItem(Blacklist item)
	{
		boolean result = false;
		try {
			// Same helper as insertOrUpdateItem but without the id reuse, so the item's own id
			// decides which row is written.
			result = DaoUtilities.insertOrUpdateItem(this, item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public long count() throws SQLException
	{
		// The only method here that declares SQLException instead of catching it.
		QueryBuilder<Blacklist,Long> queryBuilder = this.queryBuilder();
		queryBuilder.setCountOf(true);
		// With setCountOf this prepares a count over the _id column, so a table holding three rows
		// returns 3.
		queryBuilder.selectColumns("_id");
		PreparedQuery<Blacklist> preparedQuery = queryBuilder.prepare();
		return this.countOf(preparedQuery);
	}


}
