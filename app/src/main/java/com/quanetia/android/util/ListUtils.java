package com.quanetia.android.util;

import java.util.Collection;

/**
 * set of utilities targeting at lists.
 *
 */
public class ListUtils
{
	private ListUtils()
	{
		throw new AssertionError();
	}

	/**
	 * A null list or one with no elements is empty.
	 */
	public static <V> boolean isEmpty(Collection<V> sourceList)
	{
		return sourceList == null || sourceList.size() == 0;
	}
}
