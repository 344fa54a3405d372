/*
 * Turns bytes into lower-case hex by looking up each half-byte in DIGITS.
 */
package com.quavatro.ingkee.base.utils.crypto;

public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /**
     * Lower-case hex, two characters per byte.
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift keeps for negative bytes: 0xAB shifts to
            // 0xFFFFFFFA, masks to 0x0A, and gives digit a.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
