/*
 * Watches rows of the COMM table whose resolve_state matches the pending state and passes each
 * change on to registered listeners. register() starts watching through the base observer with a
 * filter list from the caller. addListener() and removeListener() manage the listener set, and
 * unregister() clears the set before it stops watching.
 */
package com.quanetia.android.module.communication.best;

import android.content.Context;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.db.AbstractTableRowObserver;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.db.entity.BaseEntity;

import java.util.HashSet;
import java.util.Set;

public final class TableRowChangedRegistry extends AbstractTableRowObserver {
    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private final Set<TableRowChangedListener> mListeners = new HashSet<>();

    public TableRowChangedRegistry(Context context) {
        super(context);
    }

    @Override
    public void onChange(String tableName, int changeType, String tags, long id) {
        LogTag.debug("zkbest", "Table row changed:" + tableName + "," + changeType + "," + tags + "," + id);
        synchronized (mListeners) {
            for (TableRowChangedListener listener : mListeners) {
                try {
                    listener.onTableRowChanged(tableName, changeType, tags, id);
                } catch (Exception e) {
                    LogTag.error("zkbest", "Db error:" + e.getMessage());
                }
            }
        }
    }

    public void register(TableFilterList filterList) {
        // observe table row changed with condition "resolve_state=0"
        registerTableRowObserver(
            "COMM",
            "resolve_state",
            String.valueOf(BaseEntity.STATE_PENDING),
            filterList
        );
    }

    public void addListener(TableRowChangedListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(TableRowChangedListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void unregister() {
        synchronized (mListeners) {
            mListeners.clear();
        }
        unregisterTableRowObserver();
    }
}
