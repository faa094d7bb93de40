/*
 * Robolectric tests of YXEntryActivity and the broadcast registration it relies on. Before each
 * test, startPlatform runs with a listener that appends every callback's code and text to two
 * parallel lists. The tests build YXEntryActivity from intents that carry the kind, type, error
 * code, auth code and ext-info extras named by the SDK's base entry activity. They then check the
 * callbacks received, the newest log line under a fixed tag, and whether the activity finished.
 */
package com.pelrotia.game.ttmwy.yxapi;

import static com.renvanex.platform.plugin.PlatformTestSupport.startPlatform;
import static im.yixin.gamesdk.api.BaseYXGameEntryActivity.EXTRA_AUTH_CODE;
import static im.yixin.gamesdk.api.BaseYXGameEntryActivity.EXTRA_ERR_CODE;
import static im.yixin.gamesdk.api.BaseYXGameEntryActivity.EXTRA_EXT_INFO;
import static im.yixin.gamesdk.api.BaseYXGameEntryActivity.EXTRA_KIND;
import static im.yixin.gamesdk.api.BaseYXGameEntryActivity.EXTRA_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.executor.PlatformExecutor;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {

    /**
     * codes and data are appended together by the listener, so index i of each list belongs to the
     * same callback. JUnit creates a new instance for each test, so both lists start empty.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> data = new ArrayList<String>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A plain Activity stands in for the game. startPlatform resets the plugin manager, starts
        // the plugin server, initialises the platform and waits for the plugin pass.
        startPlatform(Robolectric.buildActivity(Activity.class).setup().get(), new PlatformSdkListener() {
            public void onCallBack(int code, String text) {
                codes.add(code);
                data.add(text);
            }
        });
    }

    /**
     * As the tests use it, kind "resp" with type 2 is a sign-in reply, "resp" with type 1 is a
     * share reply, and "req" with type 3 asks the app to show a message.
     */
    private static Intent fromYixin(String kind, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), YXEntryActivity.class)
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_TYPE, type);
    }

    /**
     * If nothing was logged under the tag, items.get(-1) throws and the test fails with an error
     * instead of an assertion message.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.get(items.size() - 1).msg;
    }

    // Job 38: Yixin's start reaches the manifest's AppRegister, before the game has started the platform and after.
    @Test
    public void appRegisterRegistersTheGameIdWhenYixinStarts() throws Exception {
        // Clearing PlatformExecutor's static instance through reflection undoes the platform start
        // from setUp, so the first broadcast arrives as it would in a fresh process.
        Field instance = PlatformExecutor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate(); // a new process that Yixin's start wakes: the Application alone, no platform start
        Intent yixinStarts = new Intent(YXAPIBaseBroadcastReceiver.ACTION_REFRESH_YXAPP).setPackage(app.getPackageName());
        app.sendBroadcast(yixinStarts);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // its log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("registerApp yx8f3c2a61d04e4b7e", lastLog("YXAPIBaseBroadcastReceiver"));

        startPlatform(Robolectric.buildActivity(Activity.class).setup().get(), (code, text) -> { });
        // Clearing the logs ensures that lastLog reads the line from the second broadcast and not
        // the one left by the first.
        ShadowLog.reset();
        app.sendBroadcast(yixinStarts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("registerApp yx8f3c2a61d04e4b7e", lastLog("YXAPIBaseBroadcastReceiver"));
    }

    @Test
    public void signInReplySignsInOrReportsFailure() throws Exception {
        // Error code 0 with a non-empty auth code is a successful sign-in. It must produce exactly
        // one callback, 104, whose JSON has platform "yixin", a 32-character token and a
        // 36-character user_id.
        Activity entry = Robolectric.buildActivity(YXEntryActivity.class,
                fromYixin("resp", 2).putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_AUTH_CODE, "c0de")).setup().get();
        assertEquals(Arrays.asList(104), codes);
        JSONObject account = new JSONObject(data.get(0));
        assertEquals("yixin", account.getString("platform"));
        assertEquals(32, account.getString("token").length());
        assertEquals(36, account.getString("user_id").length());
        assertTrue(entry.isFinishing());

        // Each failed reply adds one callback, traced in order: -1 gives 105, -2 gives 106 and -4
        // gives 105 again. Their texts land at indexes 1 to 3, after the success callback at index
        // 0.
        for (int err : new int[] {-1, -2, -4}) {
            Robolectric.buildActivity(YXEntryActivity.class, fromYixin("resp", 2).putExtra(EXTRA_ERR_CODE, err)).setup();
        }
        assertEquals(Arrays.asList(104, 105, 106, 105), codes);
        assertEquals(Arrays.asList("登录失败", "用户取消", "用户拒绝"), data.subList(1, 4));
    }

    @Test
    public void failedTokenFetchReportsSignInFailure() {
        Activity entry = Robolectric.buildActivity(YXEntryActivity.class,
                fromYixin("resp", 2).putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_AUTH_CODE, "")).setup().get();
        assertEquals(Arrays.asList(105), codes);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareRepliesAreOnlyLogged() {
        // Share replies with codes 0, -1, -2 and -3 produce no listener callback at all; the error
        // codes appear only in the log.
        for (int err : new int[] {0, -1, -2, -3}) {
            Robolectric.buildActivity(YXEntryActivity.class, fromYixin("resp", 1).putExtra(EXTRA_ERR_CODE, err)).setup();
        }
        assertTrue(codes.isEmpty());
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YXEntryActivity")) {
            // The third space-separated word of each RESP_SEND_MESSAGE_TYPE line holds the error
            // name. The expected list pairs 0, -1, -2 and -3 with ERR_OK, ERR_COMM,
            // ERR_USER_CANCEL and ERR_SENT_FAILED.
            if (item.msg.contains("RESP_SEND_MESSAGE_TYPE")) logged.add(item.msg.split(" ")[2]);
        }
        assertEquals(Arrays.asList("ERR_OK", "ERR_COMM", "ERR_USER_CANCEL", "ERR_SENT_FAILED"), logged);
    }

    @Test
    public void showMessageRequestRelaunchesTheApp() {
        Activity entry = Robolectric.buildActivity(YXEntryActivity.class,
                fromYixin("req", 3).putExtra(EXTRA_EXT_INFO, "room=7")).setup().get();
        // Idles the looper so that a start posted by the activity is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(entry).getNextStartedActivity();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), started.getComponent());
        // Only the two flags are compared, masked out of the intent's flags, so any other flags
        // set on the relaunch intent do not affect the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(entry.isFinishing());
        // The ext info passed in as "room=7" must reach the log as extend=room=7.
        assertTrue(lastLog("YXEntryActivity").contains("extend=room=7"));
    }
}
