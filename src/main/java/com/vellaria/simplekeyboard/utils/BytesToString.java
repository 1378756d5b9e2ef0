package com.vellaria.simplekeyboard.utils;

import java.io.UnsupportedEncodingException;

/**
 * Decode byte arrays to Strings.
 */
public final class BytesToString {

    /**
     * Decode bytes to a String, falling back to the platform default charset
     * if the given one is unsupported.
     *
     * @param bytes  the byte array
     * @param offset the start offset into {@code bytes}
     * @param length the number of bytes to decode
     * @param charset the charset to use
     * @return a String
     */
    public static String decode(byte[] bytes, int offset, int length,
                                String charset) {
        try {
            // A null charset throws NullPointerException instead of falling back. A bad offset or
            // length throws IndexOutOfBoundsException. Malformed bytes become replacement
            // characters.
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, offset, length);
        }
    }

    /**
     * Decode bytes to a String.
     *
     * @param bytes  the byte array
     * @param charset the charset to use
     * @return a String
     */
    public static String decode(byte[] bytes, String charset) {
        // A null array throws NullPointerException here.
        return decode(bytes, 0, bytes.length, charset);
    }

    private BytesToString() {}
}
