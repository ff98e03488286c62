package com.quanetia.android.module.communication.provider;

import com.quanetia.android.db.entity.SilentMessageQueue;

import java.util.List;

/**
 * The table sync provider interface.
 *
 */
public interface TableSyncProvider<E> {

    /**
     * SilentDataSyncTask.reset reads this result. A null result or a table end key of 0 or less
     * means no silent job is queued. Equal start and end keys mean a single row, flagged by row
     * id. Otherwise the whole start-to-end range goes to updateSyncFlagAsSilent. The sync key is
     * copied into the job unchanged.
     */
    SilentMessageQueue queryUnsyncInfo();

    /**
     * Query the sync info.
     *
     * @return
     */
    SilentMessageQueue querySyncInfo();

    /**
     * Query ids by sync flag.
     *
     * @param startKey
     * @param endKey
     * @param limit
     * @param targetSyncFlag
     * @return
     */
    List<Long> queryIdsBySyncFlag(long startKey, long endKey, long limit, int targetSyncFlag);

    /**
     * Query pins by sync flag.
     *
     * @param startKey
     * @param endKey
     * @param limit
     * @param targetSyncFlag
     * @return
     */
    List<String> queryPinsBySyncFlag(long startKey, long endKey, long limit, int targetSyncFlag);

    /**
     * Query unsynced items by ids.
     *
     * @param ids
     * @return
     */
    List<E> queryUnsyncItemByIds(List<Long> ids);

    /**
     * Query the item.
     *
     * @param item
     * @return
     */
    E queryItem(E item);

    /**
     * Query the item by rowId.
     *
     * @param rowId
     * @return
     */
    E queryItemByRowId(long rowId);

    /**
     * Query the sync flag by rowId.
     *
     * @param rowId
     * @return
     */
    int querySyncFlagByRowId(long rowId);

    /**
     * Update the sync flag by the special id.
     *
     * @param id
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagById(long id, int targetSyncFlag);

    /**
     * Update the sync flag by the special row id range.
     *
     * @param idStart
     * @param idEnd
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagByRowIdRange(long idStart, long idEnd, int targetSyncFlag);

    /**
     * Update the sync flag by the special ids.
     *
     * @param ids
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagByIds(List<Long> ids, int targetSyncFlag);

    /**
     * Update the sync flag by the special row ids.
     *
     * @param ids
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagByRowIds(List<Long> ids, int targetSyncFlag);

    /**
     * Update the sync flag by the row id.
     *
     * @param rowId
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagByRowId(long rowId, int targetSyncFlag);

    /**
     * Update the sync flag as silent.
     *
     * @param idStart
     * @param idEnd
     * @return
     */
    boolean updateSyncFlagAsSilent(long idStart, long idEnd);

    /**
     * Update the sync flag by pin.
     *
     * @param pin
     * @param targetSyncFlag
     * @return
     */
    boolean updateSyncFlagByPin(String pin, int targetSyncFlag);

    boolean insertOrUpdateItem(E e);

    boolean insertOrUpdateItems(List<E> items);

    boolean resetUnsyncFlag();

    boolean resetSyncFlag();

    /**
     * Takes the same idStart..idEnd range that updateSyncFlagAsSilent marks.
     */
    boolean resetSyncFlagAsSilent(long idStart, long idEnd);

    /**
     * Check whether the item is synced to the peer device or not.
     *
     * @param id
     * @return
     */
    boolean isForeignItemSyncedForId(long id);

    /**
     * Check whether the item is synced to the peer device or not.
     *
     * @param rowId
     * @return
     */
    boolean isForeignItemSyncedForRowId(long rowId);

    /**
     * Query the item sync status for the peer device.
     *
     * @param rowId
     * @return
     */
    int queryForeignItemSyncFlagByRowId(long rowId);

    /**
     * Judge whether the foreign item exist for the special id.
     *
     * @param id
     * @return
     */
    boolean isForeignItemExistedForId(long id);

    /**
     * Clear all in table.
     *
     * @return
     */
    boolean clearAll();
}
