/*
 * Game activity on top of Cocos2dxActivity that passes its lifecycle on to three singletons. On
 * creation it initialises SYNative, MoMoInter and NmgAudioRecorder in that order. Resume and pause
 * go to MoMoInter and to SYNative's media calls, configuration changes go to MoMoInter, and
 * low-memory warnings go to SYNative.
 */
package org.cocos2dx.lua;

import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.voice.NmgAudioRecorder;
import com.elvivo.core.SYNative;
import com.elvivo.ro.channel.MoMoInter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name given to SYNative is the string resource behind the application's label, looked
        // up through labelRes.
        SYNative.getInstance().init(this, getString(getApplicationInfo().labelRes));
        MoMoInter.getInstance().init(this);
        NmgAudioRecorder.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoMoInter.getInstance().onResume();
        SYNative.getInstance().resumeMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoMoInter.getInstance().onPause();
        SYNative.getInstance().pauseMedia();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MoMoInter.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SYNative.getInstance().ReceiveMemoryWarning();
    }
}
