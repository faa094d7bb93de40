/*
 * Stand-in for the Momo game SDK's in-game message manager (com.talvetra.gamesdk.manager.MsgManager),
 * which lays out the SDK's floating message view again when the screen configuration changes.
 * The view belongs to the SDK's service; the stand-in logs the orientation it would lay out for.
 */
package com.talvetra.gamesdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class MsgManager {
    private static MsgManager defaultManager;
    private final Context context;

    private MsgManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MsgManager getDefaultMsgManager(Context context) {
        if (defaultManager == null)
            defaultManager = new MsgManager(context);
        return defaultManager;
    }

    public void onConfigrationChange() {
        int orientation = context.getResources().getConfiguration().orientation;
        Log.i("MsgManager", "onConfigrationChange "
                + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
    }
}
