/*
 * Stand-in for the Momo game SDK's string helper (com.talvetra.gamesdk.utils.StringUtils).
 */
package com.talvetra.gamesdk.utils;

public class StringUtils {
    /** True for null and for text with nothing but whitespace. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
