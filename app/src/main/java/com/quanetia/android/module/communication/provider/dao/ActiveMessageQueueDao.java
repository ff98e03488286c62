/*
 * Keeps a queue of pending messages in a database table, using the ORMLite DAO methods inherited
 * from ActiveMessageQueueDaoImpl. Callers read the row with the smallest _id, remove the first
 * row, count the rows or clear them all. Each successful write calls an optional listener with a
 * code: 0 after an insert, 1 after an update, 2 after either kind of delete. Every SQLException is
 * printed and turned into a fallback of null, false or 0, so a failure looks the same as an empty
 * or unchanged queue. Register the listener before writing, because writes made earlier send no
 * notification.
 */
package com.quanetia.android.module.communication.provider.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanetia.android.db.dao.impl.ActiveMessageQueueDaoImpl;
import com.quanetia.android.db.entity.ActiveMessageQueue;
import com.quanetia.android.module.communication.provider.MessageQueueChangedListener;

import java.sql.SQLException;
import java.util.List;

/**
 * 主动通讯消息队列数据库接口类
 *
 */
public class ActiveMessageQueueDao extends ActiveMessageQueueDaoImpl implements MessageQueueDao<ActiveMessageQueue> {
    /**
     * Holds one listener; each setDataChangedListener call replaces it, and null turns
     * notifications off because every place that notifies checks it first.
     */
    private MessageQueueChangedListener mListener;

    public ActiveMessageQueueDao(Context context) {
        super(context);
    }

    @Override
    public List<ActiveMessageQueue> queryAllElements() {
        try {
            return queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Null here means the query failed, which is different from an empty list returned by
        // queryForAll.
        return null;
    }

    @Override
    public ActiveMessageQueue queryFirstElement() {
        try {
            QueryBuilder<ActiveMessageQueue, Long> queryBuilder = queryBuilder();
            //查询数据库id最小的那条数据
            queryBuilder.limit(1L).orderBy("_id", true);
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public ActiveMessageQueue queryElement(ActiveMessageQueue elem) {
        try {
            QueryBuilder<ActiveMessageQueue, Long> queryBuilder = queryBuilder();
            Where<ActiveMessageQueue, Long> where = queryBuilder.where();
            //查找数据库中table_name和table_row_id值与当前elem相同的数据
            where.eq("table_name", elem.getTableName()).and().eq("table_row_id", elem.getTableRowId());
            return queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean insertOrUpdateElement(ActiveMessageQueue elem) {
        try {
            // The duplicate check runs only for statement type 1; other types go straight to
            // insertIfNotExists. Example: a type-1 elem for ("x", 5) while ("x", 5) is already
            // queued returns false, writes nothing and sends no notification.
            if (elem.getTableStmtType() == 1) {
                ActiveMessageQueue queue = queryElement(elem);
                //如果这条数据是insert并且队列中存在同样的数据则insert失败
                if (queue != null) {
                    return false;
                }
            }

            // A non-null result from insertIfNotExists counts as success, and only success
            // triggers the change callback.
            boolean insertValue = insertIfNotExists(elem) != null;
            if (insertValue && mListener != null) {
                mListener.onChange(0);
            }

            return insertValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean updateElement(ActiveMessageQueue elem) {
        try {
            // When no row matches, zero rows are updated, so the method returns false and sends no
            // notification.
            int num = update(elem);
            boolean updateValue = num > 0;

            if (updateValue && mListener != null) {
                mListener.onChange(1);
            }

            return updateValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean deleteFirstElement() {
        try {
            //通过id的升序删除第一条数据
            String sql = "delete from master_message_queue order by _id asc limit 1";
            int num = getDao().executeRawNoArgs(sql);
            boolean deleteValue = num > 0;

            if (deleteValue && mListener != null) {
                mListener.onChange(2);
            }

            return deleteValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public boolean deleteAllElements() {
        try {
            // Notifies with code 2, the same code deleteFirstElement uses, so a listener cannot
            // tell a single delete from a full clear.
            boolean deleteValue = deleteAll();

            if (deleteValue && mListener != null) {
                mListener.onChange(2);
            }

            return deleteValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getElementCount() {
        try {
            long count = count();
            // The cast keeps only the low 32 bits, so a count above Integer.MAX_VALUE would come
            // out wrong.
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setDataChangedListener(MessageQueueChangedListener listener) {
        mListener = listener;
    }

}
