package com.quanetia.android.module.communication.provider.dao;

import com.quanetia.android.module.communication.provider.MessageQueueChangedListener;

import java.util.List;

/**
 * A stored queue of E keyed by _id. queryFirstElement and deleteFirstElement act on the same
 * earliest record. The listener set here is called when data is inserted or deleted.
 */
public interface MessageQueueDao<E> {
    /**
     * 根据 E 的 _id 查找该条记录
     * @param item 记录对象
     * @return 找到的记录，找不到返回null
     */
    E queryElement(E item);

    /**
     * 获取含义最早的记录
     * @return 如果找到了，返回这一条
     */
    E queryFirstElement();

    /**
     * 保存或者更新一个元素
     * @param element 被保存更新的元素
     * @return 操作成功与否
     */
    boolean insertOrUpdateElement(E element);

    /**
     * 更新一个元素，元素的更新依据由_id指定
     * @param element 被更新的元素
     * @return 操作成功与否
     */
    boolean updateElement(E element);

    /**
     * 删除第一条数据元素
     * @return 操作成功与否
     */
    boolean deleteFirstElement();

    /**
     * 删除加所有数据
     * @return 操作成功与否
     */
    boolean deleteAllElements();

    /**
     * 获取全部数据的队列形式
     * @return 包含数据的列表
     */
    List<E> queryAllElements();

    /**
     * 获取数据的个数
     * @return 元素的个数
     */
    int getElementCount();

    /**
     * 设置数据改变监听器，当有新数据插入或者原有数据删除时，被调用
     * @param dataChangedListener 被调用的监听器
     */
    void setDataChangedListener(MessageQueueChangedListener dataChangedListener);
}
