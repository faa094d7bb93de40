/*
 * Stand-in for the Momo game SDK's crash reporter (com.talvetra.gamesdk.crash.MomoCrashReport).
 * The crash service is a cloud service: the stand-in only records that it was started.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;
import android.util.Log;

public class MomoCrashReport {
    private static MomoCrashReport instance;

    public static synchronized MomoCrashReport getInstance() {
        if (instance == null)
            instance = new MomoCrashReport();
        return instance;
    }

    public void initCrashReport(Context context) {
        Log.i("MomoCrashReport", "initCrashReport " + context.getPackageName());
    }
}
