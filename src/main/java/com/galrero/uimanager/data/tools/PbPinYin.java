/*
 * Maps a character to the lower-case first letter of its pinyin. It encodes the character in
 * GB2312 and finds the code range that contains the two-byte code; characters outside those ranges
 * come back lower-cased.
 */
package com.galrero.uimanager.data.tools;

import java.nio.charset.Charset;

/**
 * Pinyin initial of a Chinese character, from its GB2312 code (first-level characters are ordered
 * by pinyin, so each initial letter covers one code range).
 */
public class PbPinYin {
    /**
     * The letters i, u and v begin no pinyin syllable, so they are absent and INITIALS pairs index
     * for index with RANGE_START.
     */
    private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static final int[] RANGE_START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1};
    private static final int RANGE_END = 0xD7FA;

    /** Lower-case initial ('a'..'z') of c; a character outside the first GB2312 level is returned lower-cased. */
    public static int getPinyinInitial(char c) {
        // ASCII and other single-byte results skip the lookup and fall through to the lower-casing
        // at the end.
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length == 2) {
            // Joins the two bytes big-endian as unsigned values; the & 0xff stops sign extension
            // of bytes above 0x7F.
            int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            if (code >= RANGE_START[0] && code < RANGE_END) {
                // Scans from the last range start downward, so the first start not above the code
                // marks the range that holds it.
                for (int i = RANGE_START.length - 1; i >= 0; i--) {
                    if (code >= RANGE_START[i]) {
                        return INITIALS[i];
                    }
                }
            }
        }
        // The return type is int, so the char is widened to its numeric value; callers must cast
        // back to char to get a letter.
        return Character.toLowerCase(c);
    }
}
