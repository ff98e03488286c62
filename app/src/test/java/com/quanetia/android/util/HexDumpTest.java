/*
 * Pins the conversions between card-reader bytes and hex text. An offset and a length pick a
 * slice, and the two flags together switch case and spacing. Parsing takes either case but throws
 * on a non-hex digit.
 */
package com.quanetia.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Hex text of card-reader bytes, as the readers turn it into card numbers, and the Wiegand bytes
 * made from hex.
 */
public class HexDumpTest {

    @Test
    public void cardBytesBecomeHexText() {
        // The 0x7F at index 4 lies outside every slice below, so a 7F in any result would mean the
        // length was overrun.
        byte[] buffer = {(byte) 0x0A, (byte) 0xB1, 0x00, 0x2C, 0x7F};
        assertEquals("0AB1002C", HexDump.toHexString(buffer, 0, 4));
        assertEquals("b1002c", HexDump.toHexString(buffer, 1, 3, false, false));
        assertEquals("0A B1", HexDump.toHexString(buffer, 0, 2, true, true));
        assertEquals("0000012C", HexDump.toHexString2(new byte[] {0, 0, 1, 0x2C}, 0, 4, true));
        // A byte of -1 must give FF, not a sign-extended FFFFFFFF.
        assertEquals("FF", HexDump.toHexString((byte) -1));
    }

    @Test
    public void hexTextBecomesBytes() {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x10}, HexDump.hexStringToByteArray("0aFF10"));
        // StringUtils writes lower-case hex, unlike the upper-case default of HexDump.
        assertArrayEquals(new byte[] {0x12, 0x34}, StringUtils.hexToBytes("1234"));
        assertEquals("12ab", StringUtils.bytesToHex(new byte[] {0x12, (byte) 0xab}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nonHexTextIsRejected() {
        HexDump.hexStringToByteArray("0G");
    }
}
