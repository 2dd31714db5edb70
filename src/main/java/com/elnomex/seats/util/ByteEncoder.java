package com.elnomex.seats.util;

/**
 * Byte array to text encodings.
 */
public class ByteEncoder {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteEncoder() {
    }

    /**
     * Two lowercase hex digits per byte, no separators: {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
