/*
 * Starts AppActivity with Robolectric and checks that it hands itself to the Lua bridges and
 * forwards its lifecycle. Forwarded calls are read from ShadowLog under the bridges' tags, and Lua
 * calls through LuaGame.luaCalls, which first lets the game thread run. The movie test injects a
 * hand-built MediaPlayer into SYNative and follows its state through pause, resume and completion.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;

import com.baidu.voice.NmgAudioRecorder;
import com.elvivo.core.LocalPushService;
import com.elvivo.core.SYNative;
import com.elvivo.ro.channel.MoMoInter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    // Job 1: the start gives the Lua bridges their activity and forwards the lifecycle.
    @Test
    public void startInitsBridgesAndForwardsLifecycle() throws Exception {
        // setup() runs create, start and resume, after which each bridge must hold this activity.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity, SYNative.getInstance().getContext());
        assertSame(activity, MoMoInter.getInstance().getContext());
        assertSame(activity, NmgAudioRecorder.getInstance().getContext());
        // The start copies the app name string into LocalPushService.mAppname.
        assertEquals(activity.getString(com.pelrotia.game.mmzb2.R.string.app_name), LocalPushService.mAppname);

        // Registers Lua function 41 for memory warnings. The log reset then drops start-up output,
        // so only the lifecycle calls below are counted.
        SYNative.startListenMemoryWarning(41);
        ShadowLog.reset();
        // Pause then resume must log exactly these two messages, spelled as the code logs them,
        // under MDKMomo.
        controller.pause().resume();
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onLowMemory();
        assertEquals(Arrays.asList("appBecomeBackgroud", "appBecomeActive"), messages("MDKMomo"));
        // The configuration change and the low-memory call together log exactly one MsgManager
        // message.
        assertEquals(1, messages("MsgManager").size());
        // onLowMemory reaches Lua function 41 with an empty argument, giving the message "call 41
        // ".
        assertEquals(Arrays.asList("call 41 "), LuaGame.luaCalls(41));
    }

    // Job 20: a playing movie pauses and resumes with the activity.
    @Test
    public void moviePausesAndResumesWithTheActivity() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        SYNative.playMovie("cg/opening.mp4", 34, 0);
        // Gives the fake media a 20000 ms duration so the hand-built player can be prepared and
        // started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("cg/opening.mp4"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("cg/opening.mp4");
        player.prepare();
        player.start();
        // the player that the movie surface's callback opens (the game's movie assets are not shipped here)
        Field current = SYNative.class.getDeclaredField("m_mp");
        current.setAccessible(true);
        current.set(SYNative.getInstance(), player);

        // Pausing the activity pauses the injected player, and resuming starts it again.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The completion listener's work runs once the main looper is idled, and it leaves the
        // player released in state END.
        SYNative.getInstance().cl.onCompletion(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static List<String> messages(String tag) {
        // Keeps the messages of the tag in logging order, so the tests can compare exact
        // sequences.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
