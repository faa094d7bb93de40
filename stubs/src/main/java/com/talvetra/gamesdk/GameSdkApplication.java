/*
 * Stand-in for the Momo game SDK's application base class
 * (com.talvetra.gamesdk.GameSdkApplication). It loads the SDK's native library, so Utils'
 * natives are ready before any code uses them.
 */
package com.talvetra.gamesdk;

import android.app.Application;
import android.util.Log;

public class GameSdkApplication extends Application {
    static {
        System.loadLibrary("talvetrautils");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("GameSdkApplication", "onCreate " + getPackageName());
    }
}
