package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.baidu.voice.NmgAudioRecorder;
import com.elvivo.core.LocalPushService;
import com.elvivo.core.SYNative;
import com.elvivo.ro.channel.MoMoInter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    // Job 1: the start gives the Lua bridges their activity and forwards the lifecycle.
    @Test
    public void startInitsBridgesAndForwardsLifecycle() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity, SYNative.getInstance().getContext());
        assertSame(activity, MoMoInter.getInstance().getContext());
        assertSame(activity, NmgAudioRecorder.getInstance().getContext());
        assertEquals(activity.getString(com.pelrotia.game.mmzb2.R.string.app_name), LocalPushService.mAppname);

        SYNative.startListenMemoryWarning(41);
        ShadowLog.reset();
        controller.pause().resume();
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onLowMemory();
        assertEquals(Arrays.asList("appBecomeBackgroud", "appBecomeActive"), messages("MDKMomo"));
        assertEquals(1, messages("MsgManager").size());
        assertEquals(Arrays.asList("call 41 "), LuaGame.luaCalls());
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
