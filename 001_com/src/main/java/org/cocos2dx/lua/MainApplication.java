/*
 * Runs the base application's setup first, then starts crash reporting with the application
 * context.
 */
package org.cocos2dx.lua;

import com.talvetra.gamesdk.GameSdkApplication;
import com.talvetra.gamesdk.crash.MomoCrashReport;

public class MainApplication extends GameSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MomoCrashReport.getInstance().initCrashReport(getApplicationContext());
    }
}
