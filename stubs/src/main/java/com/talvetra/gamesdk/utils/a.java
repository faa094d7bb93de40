/*
 * Stand-in for the Momo game SDK's byte/text codec used by Utils (com.talvetra.gamesdk.utils.a):
 * Base64 without line breaks.
 */
package com.talvetra.gamesdk.utils;

import android.util.Base64;

public class a {
    /** Bytes to text; null stays null. */
    public static String a(byte[] data) {
        if (data == null)
            return null;
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Text back to the bytes; null for null or text that is not Base64. */
    public static byte[] a(String text) {
        if (text == null)
            return null;
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // only text this codec writes reads back
            return a(data).equals(text) ? data : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
