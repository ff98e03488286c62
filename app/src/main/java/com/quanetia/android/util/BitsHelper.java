/*
 * Bit tricks for byte, short, int and long. MSB and LSB find the index of the highest and lowest
 * set bit by smearing bits and counting them with countBits. squareBits rounds up to a power of
 * two using MSB, and countBits is a divide-and-conquer population count. A zero input makes MSB
 * and LSB return 0, the same as an input whose set bit is bit 0.
 */
package com.quanetia.android.util;

public final class BitsHelper
{
	public static int MSB(byte v)
	{
		if (0 == v) return 0;
		// The cast keeps the shifted value within a byte before it is ORed back.
		v |= (byte) (v >>> 1);
		v |= (byte) (v >>> 2);
		v |= (byte) (v >>> 4);
		return countBits(v) - 1;
	}

	public static int MSB(short v)
	{
		if (0 == v) return 0;
		v |= v >>> 1;
		v |= v >>> 2;
		v |= v >>> 4;
		v |= v >>> 8;
		return countBits(v) - 1;
	}

	/**
	 * The shifts copy the highest set bit into every lower position, so the count of ones minus
	 * one is its index. Example: 8 (1000) becomes 1111, and 4 - 1 gives 3.
	 */
	public static int MSB(int v)
	{
		if (0 == v) return 0;
		v |= v >>> 1;
		v |= v >>> 2;
		v |= v >>> 4;
		v |= v >>> 8;
		v |= v >>> 16;
		return countBits(v) - 1;
	}

	public static int MSB(long v)
	{
		if (0 == v) return 0;
		v |= v >>> 1;
		v |= v >>> 2;
		v |= v >>> 4;
		v |= v >>> 8;
		v |= v >>> 16;
		v |= v >>> 32;
		return countBits(v) - 1;
	}

	public static int LSB(byte v)
	{
		if (0 == v) return 0;
		v |= v << 1;
		v |= v << 2;
		v |= v << 4;
		return 8 - countBits(v);
	}

	public static int LSB(short v)
	{
		if (0 == v) return 0;
		v |= v << 1;
		v |= v << 2;
		v |= v << 4;
		v |= v << 8;
		return 16 - countBits(v);
	}

	/**
	 * Left shifts fill every position above the lowest set bit. Example: 8 sets bits 3 to 31,
	 * which is 29 ones, so 32 - 29 gives 3.
	 */
	public static int LSB(int v)
	{
		if (0 == v) return 0;
		v |= v << 1;
		v |= v << 2;
		v |= v << 4;
		v |= v << 8;
		v |= v << 16;
		return 32 - countBits(v);
	}

	public static int LSB(long v)
	{
		if (0 == v) return 0;
		v |= v << 1;
		v |= v << 2;
		v |= v << 4;
		v |= v << 8;
		v |= v << 16;
		v |= v << 32;
		return 64 - countBits(v);
	}

	/**
	 * v - 1 is an int, so the int overload of MSB runs for byte and short too.
	 */
	public static int squareBits(byte v)
	{
		return v == 0 ? 0 : (0x1 << 1 + MSB(v - 1));
	}

	public static int squareBits(short v)
	{
		return v == 0 ? 0 : (0x1 << 1 + MSB(v - 1));
	}

	/**
	 * The + binds tighter than <<, so the result is 1 << (1 + MSB(v - 1)). Example: 5 gives MSB(4)
	 * = 2 and then 8, and 8 gives MSB(7) = 2 and also 8.
	 */
	public static int squareBits(int v)
	{
		return v == 0 ? 0 : (0x1 << 1 + MSB(v - 1));
	}

	public static long squareBits(long v)
	{
		return v == 0 ? 0 : (0x1L << 1 + MSB(v - 1l));
	}

	public static int countBits(byte v)
	{
		v = (byte) ((v & 0x55) + ((v >>> 1) & 0x55));
		v = (byte) ((v & 0x33) + ((v >>> 2) & 0x33));
		v = (byte) ((v & 0x0f) + ((v >>> 4) & 0x0F));
		return v;
	}

	/**
	 * Each step adds neighbouring counts in fields of doubling width: 2, 4, 8, 16 and then 32
	 * bits. Example: 1011 becomes pair counts 01 and 10, then 1 + 2 gives 3.
	 */
	public static int countBits(int v)
	{
		v = (v & 0x55555555) + ((v >>> 0x01) & 0x55555555); // 01
		v = (v & 0x33333333) + ((v >>> 0x02) & 0x33333333); // 0011
		v = (v & 0x0F0F0F0F) + ((v >>> 0x04) & 0x0F0F0F0F); // 00001111
		v = (v & 0x00FF00FF) + ((v >>> 0x08) & 0x00FF00FF); // 0000000011111111
		v = (v & 0x0000FFFF) + ((v >>> 0x10) & 0x0000FFFF); // 00000000000000001111111111111111
		return v;
	}

	/**
	 * Same summation with one more 32-bit step; the total is at most 64, so the int cast keeps it.
	 */
	public static int countBits(long v)
	{
		v = (v & 0x5555555555555555l) + ((v >>> 0x01) & 0x5555555555555555l); // 01
		v = (v & 0x3333333333333333l) + ((v >>> 0x02) & 0x3333333333333333l); // 0011
		v = (v & 0x0F0F0F0F0F0F0F0Fl) + ((v >>> 0x04) & 0x0F0F0F0F0F0F0F0Fl); // 00001111
		v = (v & 0x00FF00FF00FF00FFl) + ((v >>> 0x08) & 0x00FF00FF00FF00FFl); // 0000000011111111
		v = (v & 0x0000FFFF0000FFFFl) + ((v >>> 0x10) & 0x0000FFFF0000FFFFl); // 00000000000000001111111111111111
		v = (v & 0x00000000FFFFFFFFl) + ((v >>> 0x20) & 0x00000000FFFFFFFFl); // 00000000000000000000000000000000
																			  // 11111111111111111111111111111111
		return (int) v;
	}

	public static int countBits(short v)
	{
		v = (short) ((v & 0x5555) + ((v >>> 0x01) & 0x5555)); // 01
		v = (short) ((v & 0x3333) + ((v >>> 0x02) & 0x3333)); // 0011
		v = (short) ((v & 0x0F0F) + ((v >>> 0x04) & 0x0F0F)); // 00001111
		v = (short) ((v & 0x00FF) + ((v >>> 0x08) & 0x00FF)); // 0000000011111111
		return v;
	}
}
