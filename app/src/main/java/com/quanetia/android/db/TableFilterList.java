/*
 * Lists table filters and matches a name or filter when any element matches. It equals another
 * TableFilterList holding the same filters the same number of times, in any order.
 */
package com.quanetia.android.db;

import java.util.ArrayList;
import java.util.Collections;

public class TableFilterList extends ArrayList<TableFilter> {

	private static final long serialVersionUID = 89211L;

	public boolean equals(Object o) {

		try {
			if (o == null) return false;
			TableFilterList l = (TableFilterList) o;
			if (size() != l.size()) return false;
			// Example: [a, a, b] equals [b, a, a] because each element's count agrees; equal sizes
			// plus matching counts for every element here leave no room for extras in the other
			// list.
			for (TableFilter tableFilter : this) {
				if (Collections.frequency(this, tableFilter) != Collections.frequency(l, tableFilter)) return false;
			}
			return true;
		} catch (ClassCastException ex) {
			return false;
		}
	}

	public boolean matches(final String tableName) {

		if (isEmpty() || tableName == null) return false;
		for (TableFilter f : this) {
			if (f.matches(tableName)) return true;
		}
		return false;
	}

	public boolean matches(final TableFilter tableFilter) {

		if (isEmpty()) return false;
		for (TableFilter f : this) {
			if (f.matches(tableFilter)) return true;
		}
		return false;
	}
}
