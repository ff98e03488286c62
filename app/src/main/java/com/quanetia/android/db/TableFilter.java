/*
 * Holds one table name and matches it against a name or another filter by exact, case-sensitive
 * string equality. A null name on either side never matches, and equals applies the same rule, so
 * a filter with a null name is not equal even to itself.
 */
package com.quanetia.android.db;

public class TableFilter {

	private static final String TAG = TableFilter.class.getSimpleName();

	private String tableName;

	public TableFilter(String tableName) {
		this.tableName = tableName;
	}

	public boolean matches(final String tableName) {

		if (this.tableName == null || tableName == null) return false;
		return this.tableName.equals(tableName);
	}

	public boolean matches(final TableFilter tableFilter) {

		if (this.tableName == null || tableFilter == null || tableFilter.tableName == null) return false;
		return matches(tableFilter.tableName);
	}

	@Override
	public boolean equals(Object o) {

		if (this.tableName == null) return false;
		return (o instanceof TableFilter && ((TableFilter) o).tableName != null && ((TableFilter) o).tableName.equals(this.tableName));
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns the bare name, which may be null.
	 */
	public String toString() {
		return tableName;
	}
}
