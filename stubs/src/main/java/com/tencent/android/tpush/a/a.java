/*
 * Stand-in for the XG push SDK's logger (com.tencent.android.tpush.a.a): h() logs a warning
 * under the caller's tag.
 */
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {
    public static void h(String tag, String message) {
        Log.w(tag, message);
    }
}
