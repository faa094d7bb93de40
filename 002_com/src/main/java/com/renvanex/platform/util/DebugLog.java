/*
 * Debug output of the platform classes.
 */
package com.renvanex.platform.util;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
