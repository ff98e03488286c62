package com.quanetia.android.device.peripheral;

/**
 * Wiegand frame of a given bit count: an even parity bit over the first half of the data bits,
 * bits - 2 data bits (most significant first), and an odd parity bit over the second half.
 * Wiegand 26 carries 24 data bits, Wiegand 34 carries 32.
 */
public class WiegandFormat {
    private final int mBits;

    public WiegandFormat(int bits) {
        mBits = bits;
    }

    /**
     * Returns the frame as a string of '0' and '1', or null when the format has no data bits or
     * the value does not fit them.
     */
    public String encode(long value) {
        int dataBits = mBits - 2;
        if (dataBits <= 0 || dataBits > 63 || value < 0 || (value >>> dataBits) != 0) {
            return null;
        }
        StringBuilder data = new StringBuilder(dataBits);
        for (int i = dataBits - 1; i >= 0; i--) {
            data.append(((value >>> i) & 1) == 1 ? '1' : '0');
        }
        int half = dataBits / 2;
        int firstOnes = count(data, 0, half);
        int secondOnes = count(data, half, dataBits);
        char even = (firstOnes % 2 == 0) ? '0' : '1';
        char odd = (secondOnes % 2 == 0) ? '1' : '0';
        return even + data.toString() + odd;
    }

    private static int count(CharSequence s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            if (s.charAt(i) == '1') {
                n++;
            }
        }
        return n;
    }
}
