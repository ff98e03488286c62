package com.quanetia.android.util;

import java.util.Map;

/**
 * set of utilities targeting at maps.
 *
 */
public class MapUtils
{
	private MapUtils()
	{
		throw new AssertionError();
	}

	/**
	 * A null map or one with no entries is empty.
	 */
	public static <K, V> boolean isEmpty(Map<K, V> sourceMap)
	{
		return sourceMap == null || sourceMap.size() == 0;
	}
}
