/*
 * Stand-in for the Yunva voice-chat SDK's set-up (com.yunva.im.sdk.lib.YvLoginInit). There is no
 * voice-chat service: init and release are logged.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    private static final String TAG = "YvLoginInit";

    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i(TAG, "initApplicationOnCreate " + application.getPackageName() + " " + appId);
    }

    public static void release() {
        Log.i(TAG, "release");
    }
}
