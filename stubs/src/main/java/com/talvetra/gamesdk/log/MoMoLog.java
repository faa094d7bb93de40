/*
 * Stand-in for the Momo game SDK's logger (com.talvetra.gamesdk.log.MoMoLog): writes to the
 * Android log under this class's name.
 */
package com.talvetra.gamesdk.log;

import android.util.Log;

public class MoMoLog {
    public static void i(String msg) {
        Log.i("MoMoLog", msg);
    }
}
