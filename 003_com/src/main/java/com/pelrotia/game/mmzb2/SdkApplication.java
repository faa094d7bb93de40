/*
 * Runs the base initialisation and then AndroidKit's setup, and holds an isExit flag that any
 * message sent to mHandlerExit resets to false.
 */
package com.pelrotia.game.mmzb2;

import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lua.MainApplication;

public class SdkApplication extends MainApplication {

    public static boolean isExit = false;
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidKit.onApplicationCreate(this);
    }

    public Handler mHandlerExit = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

}
