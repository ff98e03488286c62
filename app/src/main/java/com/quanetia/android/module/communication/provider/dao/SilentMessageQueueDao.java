/*
 * Keeps a queue of per-table sync ranges, one row per table_name, each with start, end and sync
 * keys and a status. Status 0 marks a waiting row, 1 a sent row and 2 a row marked deleted.
 * queryFirstElement hands out the sent row with the lowest _id; if there is none, it promotes the
 * oldest waiting row to sent. deleteFirstElement marks that row 2 rather than removing it.
 * Successful writes notify the listener with code 0 for an insert or merge, 1 for an update and 2
 * for deleting all rows.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quanetia.android.db.dao.impl.SilentMessageQueueDaoImpl;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.provider.MessageQueueChangedListener;

import java.sql.SQLException;
import java.util.List;

public class SilentMessageQueueDao extends SilentMessageQueueDaoImpl implements MessageQueueDao<SilentMessageQueue>{

	/**
	 * Starts as null; while it is null, writes happen without notification.
	 */
	private MessageQueueChangedListener mListener;
	
	public SilentMessageQueueDao(Context context) {
		super(context);
	}
	
	/**
	 * Sorts by _id ascending and limits the result to one row. Returns null when no row has the
	 * given status or the query fails.
	 */
	public SilentMessageQueue queryFirstElementByStatus(int status) {
		try {
			QueryBuilder<SilentMessageQueue, Long> builder = queryBuilder();
			builder.where().eq("status", status);
			builder.limit(1L).orderBy("_id", true);
			return queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<SilentMessageQueue> queryAllElements() {
		try {
			return queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SilentMessageQueue queryFirstElement() {
		//先判断队列中是否有已发送过的数据
		SilentMessageQueue silent = queryFirstElementByStatus(1);
		//若没有，则发送新的数据
		if(silent == null){
			silent = queryFirstElementByStatus(0);
			if(silent != null){
				//数据状态由等待发送数据变成已发送数据
				silent.setStatus(1);
				updateElement(silent);
			}
		}
		return silent;
	}

	@Override
	public SilentMessageQueue queryElement(SilentMessageQueue data) {
		try {
			QueryBuilder<SilentMessageQueue, Long> silentBuilder = queryBuilder();
			silentBuilder.where().eq("table_name", data.getTableName());
			PreparedQuery<SilentMessageQueue> preparedQuery = silentBuilder.prepare();
			return queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Merge example: a stored range 100–200 with sync key 150 meets a new range 120–130. The
	 * bounds stay as they are, and because 150 >= 120 the sync key becomes 119. A status other
	 * than 1 is then set back to 0, which also revives a row marked 2.
	 */
	@Override
	public boolean insertOrUpdateElement(SilentMessageQueue data) {
		try {
			boolean updated = false;
			SilentMessageQueue unique = queryElement(data);
			if(unique == null){
				updated = insert(data) > 0 ? true : false;
			} else {
				if(unique.getTableStartKey() > data.getTableStartKey()){
					unique.setTableStartKey(data.getTableStartKey());
					updated = true;
				}
				if(unique.getTableEndKey() < data.getTableEndKey()){
					unique.setTableEndKey(data.getTableEndKey());
					updated = true;
				}
				if(unique.getTableSyncKey() >= data.getTableStartKey()
						|| unique.getTableSyncKey() >= data.getTableEndKey()){
					unique.setTableSyncKey(data.getTableStartKey() - 1);
					updated = true;
				}
				// The row is written even when no field changed, and the returned flag comes from
				// that write, not from the merge checks above.
				if(updated && unique.getStatus() != 1){
					unique.setStatus(0);
				}
				// persist the merged existing row
				updated = update(unique) > 0 ? true : false;
			}
			if(updated && mListener != null){
				mListener.onChange(0);
			}
			return updated;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateElement(SilentMessageQueue update) {
    	try {
    		boolean updated = update(update) > 0 ? true : false;
	    	if(updated && mListener != null){
				mListener.onChange(1);
			}
	    	return updated;
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    	return false;
	}

	@Override
	public boolean deleteFirstElement() {
		SilentMessageQueue deletedItem = queryFirstElement();
		if(deletedItem != null){
			//先将数据标记为删除态
			deletedItem.setStatus(2);
			return updateElement(deletedItem);
		}
		return false;
	}

	@Override
	public boolean deleteAllElements() {
		try {
			boolean result = deleteAll();
			if(result && mListener != null){
				mListener.onChange(2);
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Casts the long count to int. Returns 0 when the count fails.
	 */
	@Override
	public int getElementCount() {
		long count = 0l;
		try {
			count = count();
		} catch (SQLException e){
			e.printStackTrace();
		}
		return (int)count;
	}

	@Override
	public void setDataChangedListener(MessageQueueChangedListener listener) {
		mListener = listener;
	}

}
