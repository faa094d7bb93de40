package com.pelrotia.game.mmzb2;

import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.GameSdkApplication;

public class SdkApplication extends GameSdkApplication {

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
