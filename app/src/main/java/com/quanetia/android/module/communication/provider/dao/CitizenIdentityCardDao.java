/*
 * Exposes the citizen identity card table's DAO through the same TableSyncProvider contract as the
 * blacklist DAO: most methods pass this DAO to DaoUtilities helpers, print any SQLException and
 * return null, false or FLAG_SYNCED in its place. Pin-based operations are not supported for this
 * table: queryPinsBySyncFlag returns null and updateSyncFlagByPin returns false without any query.
 * Writes do not look up an existing row by identity number first, so the card's own id decides
 * which row a write targets. Foreign-item checks are constants that report the item as present and
 * synced.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.CitizenIdentityCardDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class CitizenIdentityCardDao extends CitizenIdentityCardDaoImpl  implements TableSyncProvider<CitizenIdentityCard> {

	
	public CitizenIdentityCardDao(Context context) {
		super(context);
	}

	@Override
	public String getDaoOperator() {
		return "COMM";
	}

	@Override
	public SilentMessageQueue queryUnsyncInfo() {
		SilentMessageQueue info = null;
		try {
			// Null on SQLException, which is indistinguishable from a null result returned by the
			// helper.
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
		// A failed lookup reports the row as synced, because this default is kept when the helper
		// throws.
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
		// Always null without querying, the same value the other list queries return on failure.
		return null;
	}

	@Override
	public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag) {
		List<Long> rowIds = null;
		try {
			// Returns null if the helper throws.
			rowIds = DaoUtilities.queryIdsBySyncFlag(this,startRowId,endRowId,limit,syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return rowIds;
	}

	@Override
	public List<CitizenIdentityCard> queryUnsyncItemByIds(List<Long> rowIds) {
		List<CitizenIdentityCard> items = null;
		try {
			items = DaoUtilities.queryUnsyncItemByIds(this, rowIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return items;
	}

	@Override
	public CitizenIdentityCard queryItem(CitizenIdentityCard clientObj) {
		try {
			// This DAO's id type is String, while single-row reads still go through the long row
			// id in queryItemByRowId.
			QueryBuilder<CitizenIdentityCard, String> qBuilder = queryBuilder();
			
			Where<CitizenIdentityCard, String> where = qBuilder.where();
			where.eq("identity_number", clientObj.getIdentityNumber());
			PreparedQuery<CitizenIdentityCard> pQuery = qBuilder.prepare();
			// Only identity_number is matched; returns the first matching row, or null when there
			// is no match or an SQLException occurs.
			return queryForFirst(pQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public CitizenIdentityCard queryItemByRowId(long rowId) {
		
		try {
			return queryByRowId(rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public boolean isForeignItemExistedForId(long id) {
		// These checks return true for any id and never touch the database.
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
	public boolean insertOrUpdateItem(CitizenIdentityCard clientObj) {
		boolean isSuccess = false;
		
		try {
			// No identity_number lookup happens before this call, so queryItem plays no part in
			// writes here; isSuccess is returned only when the helper throws.
			return DaoUtilities.insertOrUpdateItem(this, clientObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean insertOrUpdateItems(List<CitizenIdentityCard> clientObjs) {
		boolean result = false;
		for (CitizenIdentityCard clientObj : clientObjs) {
			// Calling before the OR means every card is written even after a success; returns true
			// if at least one write succeeded, and false for an empty list.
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
		// Always false with no database access.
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
			// Returns false if the helper throws, the same as an unsuccessful update.
			return DaoUtilities.updateSyncFlagByRowidRange(this, rowIdStart, rowIdEnd, syncFlag);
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
		// Constant; rowId is ignored.
		return BaseEntity.FLAG_SYNCED;
	}

	public boolean insertItem(CitizenIdentityCard item)
	{
		boolean result = false;
		try {
			// Passes the item unchanged to the helper; false if it throws.
			result = DaoUtilities.insertIfNotExists(this, item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean updateItem(CitizenIdentityCard item)
	{
		boolean result = false;
		try {
			// The same call as insertOrUpdateItem in this class; the two differ only in the name
			// of the local default.
			result = DaoUtilities.insertOrUpdateItem(this, item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}


}
