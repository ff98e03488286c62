/*
 * Callback that receives a changed row's table name, change type, tags and row id.
 */
package com.quanetia.android.module.communication.best;

public interface TableRowChangedListener {

    boolean onTableRowChanged(String tableName, int changeType, String tags, long id);
}
