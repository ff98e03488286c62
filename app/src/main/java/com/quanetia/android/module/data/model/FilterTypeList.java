/*
 * Builds the filter options for one log kind from three parallel resource arrays, and keeps at
 * most one option selected.
 */
package com.quanetia.android.module.data.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.quanetia.android.module.data.R;

import java.util.ArrayList;

public class FilterTypeList extends ArrayList<FilterType> {
	private static final long serialVersionUID = 2233360943078462662L;

	/**
	 * VERIFICATION_LOG picks the verification arrays, and any other value picks the identity-check
	 * arrays. Titles, values and icons are read at the same index, so the value and icon arrays
	 * need at least as many entries as the title array.
	 */
	public static FilterTypeList create(Context context, int type) {
		FilterTypeList list = new FilterTypeList();
		Resources r = context.getResources();
		String[] titles = r.getStringArray(type == EventLogType.VERIFICATION_LOG ? R.array.data_verification_log_filter_type_entries : R.array.data_id_check_log_filter_type_entries);
		int[] values = r.getIntArray(type == EventLogType.VERIFICATION_LOG ? R.array.data_verification_log_filter_type_values : R.array.data_id_check_log_filter_type_values);
		TypedArray typedArray = r.obtainTypedArray(type == EventLogType.VERIFICATION_LOG ? R.array.data_verification_log_filter_type_icons : R.array.data_id_check_log_filter_type_icons);
		for (int i = 0; i < titles.length; i++) {
			Drawable drawable = typedArray.getDrawable(i);
			FilterType item = new FilterType(titles[i].toString(), drawable, values[i]);
			list.add(item);
		}
		// Releases the typed array once every drawable has been taken out, as TypedArray requires.
		typedArray.recycle();
		return list;
	}

	/**
	 * Marks only the item at position as selected. A position outside 0 to size-1, such as -1,
	 * clears every item.
	 */
	public void setSelected(int position) {
		int size = this.size();
		for (int i = 0; i < size; i++) {
			FilterType item = this.get(i);
			item.setSelected(i == position);
		}
	}
}
