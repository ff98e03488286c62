/*
 * Adapts the personnel table DAO to the TableSyncProvider contract. Most sync-flag queries and
 * updates are forwarded to DaoUtilities, with this DAO as the target. Each wrapper that catches
 * SQLException prints it and returns a fallback value (null, false, 0 or BaseEntity.FLAG_SYNCED),
 * so callers see a failure only as that value. Rows are matched by their pin column:
 * insertOrUpdateItem looks up an existing row by pin, reuses its id, and stamps a create time only
 * when no row was found. Personnel depends on no other table, so the foreign-item checks answer
 * without querying.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.PersonnelDaoImpl;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.provider.TableSyncProvider;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class PersonnelDao extends PersonnelDaoImpl implements TableSyncProvider<Personnel>{

	public PersonnelDao(Context context) {
		super(context);
	}

	/**
	 * No filter is passed here, unlike querySyncInfoByPin. A SQLException yields null, which the
	 * caller cannot tell apart from a null result.
	 */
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
	 * If the flag cannot be read, the row is reported as FLAG_SYNCED.
	 */
	@Override
	public int querySyncFlagByRowId(long rowId) {
		try {
			return DaoUtilities.querySyncFlagByRowId(this, rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return BaseEntity.FLAG_SYNCED;
	}
	
	/**
	 * The row-id window and the limit go to DaoUtilities unchanged. A failure returns null rather
	 * than an empty list.
	 */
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
	public List<Personnel> queryUnsyncItemByIds(List<Long> ids){
		try {
			return DaoUtilities.queryUnsyncItemByIds(this, ids);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches on pin only and returns the first row found. It returns null when nothing matches or
	 * the query fails, and insertOrUpdateItem then treats the record as new.
	 */
	@Override
	public Personnel queryItem(Personnel data) {
		try {
			QueryBuilder<Personnel, Long> queryBuilder = getDao().queryBuilder();
			queryBuilder.where().eq("pin", data.getPin());
			PreparedQuery<Personnel> preparedQuery = queryBuilder.prepare();
			return queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public Personnel queryItemByRowId(long rowId){
		try {
			return queryByRowId(rowId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copying the stored id onto the incoming object ties the write to the existing row with the
	 * same pin. Otherwise the object keeps the id it arrived with.
	 */
	@Override
	public boolean insertOrUpdateItem(Personnel data) {
		try {
			Personnel unique = queryItem(data);
			if(unique != null){
				data.setId(unique.getId());
			} else {
				//新建后，赋值新的createtime
				data.setCreateTime(DataTranslator.sCreateTimeDateFormat.format(new Date()));
			}
			// An existing row keeps whatever create time the incoming object carries, since only
			// records with no matching pin are stamped.
			return DaoUtilities.insertOrUpdateItem(this, data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The item call comes before "|| result", so every item is written even after one has
	 * succeeded. For example, results fail, succeed, fail give false, true, true. An empty list
	 * returns false.
	 */
	@Override
	public boolean insertOrUpdateItems(List<Personnel> data) {
		boolean result = false;
		for(Personnel item : data){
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
	 * Personnel rows have no parent table, so the three checks below always answer existing and
	 * synced, and the foreign flag is always FLAG_SYNCED.
	 */
	@Override
	public boolean isForeignItemExistedForId(long id) {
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
	public int queryForeignItemSyncFlagByRowId(long rowId) {
		return BaseEntity.FLAG_SYNCED;
	}
	
	/**
	 * Fixed operator tag, the same value PersonnelPhotoDao returns.
	 */
	@Override
	public String getDaoOperator(){
		return "COMM";
	}
	
	/**
	 * Same as querySyncInfo, but passes the where clause "pin=?" with the pin as its argument.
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
	 * Same lookup as queryItem, taking a bare pin. Returns null when no row is found or on error.
	 */
	public Personnel queryByPin(String pin){
		try {
			QueryBuilder<Personnel, Long> builder = this.queryBuilder();
			builder.where().eq("pin", pin);
			return queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns whole Personnel rows whose pin appears in the given list, using an SQL IN clause.
	 * Returns null on failure.
	 */
	public List<Personnel> queryUserProfileIdByPin(List<String> pins){
		try {
			QueryBuilder<Personnel, Long> builder = this.queryBuilder();
			builder.where().in("pin", pins);
			return query(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The create time is set on the passed object before insertIfNotExists runs, so the object is
	 * changed even if no row gets inserted.
	 */
	public boolean insertItem(Personnel data){
		try {
			data.setCreateTime(DataTranslator.sCreateTimeDateFormat.format(new Date()));
			return DaoUtilities.insertIfNotExists(this, data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unlike insertOrUpdateItem, it does no pin lookup, so the write uses whatever id the object
	 * already carries.
	 */
	public boolean updateItem(Personnel data){
		try {
			return DaoUtilities.insertOrUpdateItem(this, data);
		} catch (SQLException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when the delete count is above zero. A zero count or a failure gives false.
	 */
	public boolean deleteItems(List<Personnel> data){
		try {
			return (delete(data) > 0) ? true : false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Counts over the _id column. Unlike the wrappers above, it lets SQLException reach the
	 * caller.
	 */
	@Override
	public long count() throws SQLException {
		QueryBuilder<Personnel, Long> builder = this.queryBuilder();
		builder.setCountOf(true);
		//返回行数
		builder.selectColumns("_id");
		return countOf(builder.prepare());
	}
	
	/**
	 * Wraps count for callers that do not handle SQLException. A failure returns 0, the same as an
	 * empty table.
	 */
	public long getPersonCount(){
		try {
			return count();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
