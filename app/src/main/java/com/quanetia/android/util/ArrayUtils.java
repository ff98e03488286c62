/*
 * Finds the neighbour of a key in an array, before it (getLast) or after it (getNext), with an
 * optional wrap-around at the ends and a fallback value otherwise. The first element equal to the
 * key by ObjectUtils.isEquals decides the position. The int and long overloads reject empty arrays
 * and delegate to the generic versions through arrays produced by ObjectUtils.
 */
package com.quanetia.android.util;

/**
 * set of utilities targeting at arrays.
 *
 */
public class ArrayUtils
{
	/**
	 * Throwing here also blocks creation through reflection.
	 */
	private ArrayUtils()
	{
		throw new AssertionError();
	}

	public static <V> boolean isEmpty(V[] elements)
	{
		return elements == null || elements.length == 0;
	}

	/**
	 * Returns fBackup for a null or empty array or a missing key. Example: {A, B, C} with key B
	 * gives A; with key A it gives C when lopPrefer is true and fBackup otherwise.
	 */
	public static <V> V getLast(V[] srcElements, V key, V fBackup, boolean lopPrefer)
	{
		if (isEmpty(srcElements)) { return fBackup; }

		int findIdx = -1;
		for (int i = 0, limit = srcElements.length; i < limit; i++)
		{
			if (ObjectUtils.isEquals(key, srcElements[i]))
			{
				findIdx = i;
				break;
			}
		}
		if (-1 == findIdx) { return fBackup; }
		if (0 == findIdx) { return lopPrefer ? srcElements[srcElements.length - 1] : fBackup; }
		return srcElements[findIdx - 1];
	}

	/**
	 * @param lopPrefer whether or not to loop the srcElements.
	 */
	public static <V> V getNext(V[] srcElements, V key, V fBackup, boolean lopPrefer)
	{
		if (isEmpty(srcElements)) { return fBackup; }

		int findIdx = -1;
		for (int i = 0, limit = srcElements.length; i < limit; i++)
		{
			if (ObjectUtils.isEquals(key, srcElements[i]))
			{
				findIdx = i;
				break;
			}
		}
		if (-1 == findIdx) { return fBackup; }
		// Example: {A, B, C} with key C gives A when looping and fBackup otherwise.
		if (srcElements.length - 1 == findIdx) { return lopPrefer ? srcElements[0] : fBackup; }
		return srcElements[findIdx + 1];
	}

	public static <V> V getLast(V[] srcElements, V key, boolean lopPrefer)
	{
		return getLast(srcElements, key, null, lopPrefer);
	}

	public static <V> V getNext(V[] srcElements, V key, boolean lopPrefer)
	{
		return getNext(srcElements, key, null, lopPrefer);
	}

	/**
	 * Unlike the generic version, an empty array throws, and a null one fails at .length; key and
	 * fBackup are boxed for the generic call and the result is unboxed.
	 */
	public static long getLast(long[] srcElements, long key, long fBackup, boolean lopPrefer)
	{
		if (srcElements.length == 0) { throw new IllegalArgumentException(
				"The length of source array must be greater than 0."); }
		return getLast(ObjectUtils.transformLongArray(srcElements), key, fBackup, lopPrefer);
	}

	public static long getNext(long[] srcElements, long key, long fBackup, boolean lopPrefer)
	{
		if (srcElements.length == 0) { throw new IllegalArgumentException(
				"The length of source array must be greater than 0."); }
		return getNext(ObjectUtils.transformLongArray(srcElements), key, fBackup, lopPrefer);
	}

	public static int getLast(int[] srcElements, int key, int fBackup, boolean lopPrefer)
	{
		if (srcElements.length == 0) { throw new IllegalArgumentException(
				"The length of source array must be greater than 0."); }
		return getLast(ObjectUtils.transformIntArray(srcElements), key, fBackup, lopPrefer);
	}

	public static int getNext(int[] srcElements, int key, int fBackup, boolean lopPrefer)
	{
		if (srcElements.length == 0) { throw new IllegalArgumentException(
				"The length of source array must be greater than 0."); }
		return getNext(ObjectUtils.transformIntArray(srcElements), key, fBackup, lopPrefer);
	}
}
