/*
 * Serializable description of one changed table row: table name, SQL statement type, primary-key
 * value and SQLite rowid. DataProvider fills it and sends it as fastjson text, so the getter and
 * setter names become the JSON field names the provider receives.
 */
package com.quanetia.android.communication;

import java.io.Serializable;

public class TableRowChangedMetadata implements Serializable {
    private static final long serialVersionUID = 6631132736443729294L;

    private String tableName; // 表名
    private int statementType; // 操作类型
    private String primaryKeyValue; // 表主键值
    private long rowId; // sqlite rowid


    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getStatementType() {
        return statementType;
    }

    public void setStatementType(int statementType) {
        this.statementType = statementType;
    }

    public String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
