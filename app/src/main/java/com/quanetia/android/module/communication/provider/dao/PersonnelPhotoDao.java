/*
 * Adapts the personnel photo table DAO to TableSyncProvider. The sync-flag queries and updates are
 * forwarded to DaoUtilities, and each SQLException is caught, printed and replaced by a fallback
 * value. Photos are matched to stored rows by pin, and insertOrUpdateItem reuses the stored id
 * without stamping a create time. Unlike PersonnelDao, the foreign-item methods query through
 * DaoUtilities against the "personnel" table. They pass the pin column names and this photo's _id
 * or rowid as the key. The fallback values differ by method and are noted where each is returned.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.PersonnelPhotoDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.List;

public class PersonnelPhotoDao extends PersonnelPhotoDaoImpl implements TableSyncProvider<PersonnelPhoto>{

	public PersonnelPhotoDao(Context context) {
		super(context);
	}
	
	@Override
	public SilentMessageQueue queryUnsyncInfo(){
		try {
			return DaoUtilities.queryUnsyncInfo(this, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public SilentMessageQueue querySyncInfo(){
		try {
			return DaoUtilities.querySyncInfo(this, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * As in PersonnelDao, a flag that cannot be read is reported as FLAG_SYNCED.
	 */
	@Override
	public int querySyncFlagByRowId(long rowId){
		try {
			return DaoUtilities.querySyncFlagByRowId(this, rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return BaseEntity.FLAG_SYNCED;
	}
	
	/**
	 * Passes the parent table "personnel", the two pin columns, the key column "rowid" and the row
	 * id as a string. A failure yields FLAG_UNKNOWN, whereas PersonnelDao always returns
	 * FLAG_SYNCED.
	 */
	@Override
	public int queryForeignItemSyncFlagByRowId(long rowId){
		try {
			return DaoUtilities.queryForeignItemSyncFlagByRowid(this, "personnel", 
					"pin", "pin", "rowid", String.valueOf(rowId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return BaseEntity.FLAG_UNKNOWN;
	}
	
	@Override
	public List<String> queryPinsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag){
		try {
			return DaoUtilities.queryPinsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<Long> queryIdsBySyncFlag(long startRowId, long endRowId, long limit, int syncFlag){
		try {
			return DaoUtilities.queryIdsBySyncFlag(this, startRowId, endRowId, limit, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<PersonnelPhoto> queryUnsyncItemByIds(List<Long> ids){
		try {
			return DaoUtilities.queryUnsyncItemByIds(this, ids);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches on pin and returns the first row found, or null when none matches or the query
	 * fails.
	 */
	@Override
	public PersonnelPhoto queryItem(PersonnelPhoto data) {
		try {
			QueryBuilder<PersonnelPhoto, Long> queryBuilder = queryBuilder();
			queryBuilder.where().eq("pin", data.getPin());
			PreparedQuery<PersonnelPhoto> preparedQuery = queryBuilder.prepare();
			return queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public PersonnelPhoto queryItemByRowId(long rowId){
		try {
			return queryByRowId(rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reuses the stored id when a photo with the same pin exists. Unlike PersonnelDao, no create
	 * time is set when no match is found.
	 */
	@Override
	public boolean insertOrUpdateItem(PersonnelPhoto data) {
		try {
			PersonnelPhoto unique = queryItem(data);
			if(unique != null){
				data.setId(unique.getId());
			}
			return DaoUtilities.insertOrUpdateItem(this, data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each item is written before "|| result" is checked, so no item is skipped after a success.
	 * Returns true if any write succeeded, and false for an empty list.
	 */
	@Override
	public boolean insertOrUpdateItems(List<PersonnelPhoto> data) {
		boolean result = false;
		for(PersonnelPhoto item : data){
			result = insertOrUpdateItem(item) || result;
		}
		return result;
	}
	
	@Override
	public boolean updateSyncFlagById(long syncId, int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagById(this, syncId, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean updateSyncFlagByIds(List<Long> syncIds, int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagByIds(this, syncIds, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean updateSyncFlagByPin(String pin, int syncFlag) {
		try {
			return DaoUtilities.updateSyncFlagByPin(this, pin, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean updateSyncFlagByRowId(long rowId, int syncFlag){
		try {
			return DaoUtilities.updateSyncFlagByRowid(this, rowId, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean updateSyncFlagByRowIds(List<Long> rowIds, int syncFlag){
		try {
			return DaoUtilities.updateSyncFlagByRowids(this, rowIds, syncFlag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean updateSyncFlagByRowIdRange(long startRowId, long endRowId, int flag){
		try {
			return DaoUtilities.updateSyncFlagByRowidRange(this, startRowId, endRowId, flag);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSyncFlagAsSilent(long startRowId, long endRowId) {
		try {
			return DaoUtilities.updateSyncFlagAsSilent(this, startRowId, endRowId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean resetSyncFlagAsSilent(long startRowId, long endRowId) {
		try {
			return DaoUtilities.resetSyncFlagAsSilent(this, startRowId, endRowId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
		
	/**
	 * Looks up the parent row in "personnel" using this photo's _id. On failure it answers true,
	 * so an unreadable parent counts as existing.
	 */
	@Override
	public boolean isForeignItemExistedForId(long id){
		 try {
			return DaoUtilities.isForeignItemExisted(this, "personnel", "pin", "pin", "_id", String.valueOf(id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Same parent lookup by _id, but for sync status. On failure it answers false, so the parent
	 * counts as unsynced.
	 */
	@Override
	public boolean isForeignItemSyncedForId(long id){
		try {
			return DaoUtilities.isForeignItemSynced(this, "personnel", "pin", "pin", "_id", String.valueOf(id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same as isForeignItemSyncedForId, but keyed by rowid instead of _id. Returns false on
	 * failure.
	 */
	@Override
	public boolean isForeignItemSyncedForRowId(long rowId){
		try {
			return DaoUtilities.isForeignItemSynced(this, "personnel", "pin", "pin", "rowid", String.valueOf(rowId));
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
	
	/**
	 * Same fixed operator tag as PersonnelDao.
	 */
	@Override
	public String getDaoOperator(){
		return "COMM";
	}
	
	/**
	 * Passes "pin=?" with the given pin as the where clause for the sync summary.
	 */
	public SilentMessageQueue querySyncInfoByPin(String pin){
		try {
			return DaoUtilities.querySyncInfo(this, "pin=?", pin);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike PersonnelDao.insertItem, no create time is stamped before the insert.
	 */
	public boolean insertItem(PersonnelPhoto data){
		try {
			return DaoUtilities.insertIfNotExists(this, data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Does no pin lookup, so the write uses the object's current id.
	 */
	public boolean updateItem(PersonnelPhoto data){
		try {
			return DaoUtilities.insertOrUpdateItem(this, data);
		} catch (SQLException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Counts over _id, and SQLException reaches the caller.
	 */
	@Override
	public long count() throws SQLException {
		QueryBuilder<PersonnelPhoto, Long> builder = this.queryBuilder();
		builder.setCountOf(true);
		//返回行数
		builder.selectColumns("_id");
		return countOf(builder.prepare());
	}
}
