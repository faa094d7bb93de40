/*
 * Robolectric tests of UserExecutor through the UserInterface singleton that startPlatform
 * installs. Each callback is recorded as "code data". call runs one game function, then builds any
 * SdkActivity the game started, idles the main looper and returns only that call's callbacks
 * joined by '|', so "" means none. signIn must come first for most functions; before it, or after
 * logout, they answer with error codes. Test data such as user ids 20150001 to 20150006 and groups
 * g3001 and g404 are fixed answers that the platform started in setUp gives back.
 */
package com.renvanex.platform.executor;

import static com.renvanex.platform.plugin.PlatformTestSupport.startPlatform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserExecutorTest {

    /**
     * Codes are three digits, so for "104 {...}" substring(0, 3) gives the code and substring(4)
     * the data; the helpers below depend on this.
     */
    private final List<String> callbacks = new ArrayList<String>();
    private final PlatformSdkListener listener = new PlatformSdkListener() {
        public void onCallBack(int code, String data) {
            callbacks.add(code + " " + data);
        }
    };
    private Activity game;
    private UserInterface ui;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        startPlatform(game, listener);
        ui = UserInterface.getInstance();
    }

    /** The game's call (no arguments: the one-argument form); returns its callbacks, joined by '|'. */
    private String call(String function, String... args) {
        // from marks where this call's callbacks begin, so that callbacks from earlier calls are
        // left out of the result.
        int from = callbacks.size();
        // With no arguments the one-argument overload is used, so an empty array never reaches the
        // array form.
        if (args.length == 0) ui.callFunction(function);
        else ui.callFunction(function, args);
        runStartedSdkActivity();
        return TextUtils.join("|", callbacks.subList(from, callbacks.size()));
    }

    private Activity runStartedSdkActivity() {
        // peek leaves an intent for any other activity in the queue for the test to read; only an
        // SdkActivity intent is taken and built. The method returns null when none was started,
        // but it always idles the looper.
        Intent next = shadowOf(game).peekNextStartedActivity();
        Activity sdk = null;
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(SdkActivity.class.getName())) {
            sdk = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    private void signIn() {
        ui.thirdLogin(listener);
        // If thirdLogin starts no SdkActivity, the null result throws here and fails the test.
        assertTrue(runStartedSdkActivity().isFinishing());
    }

    /**
     * Turns a callback such as "504 {type, userInfo:[...]}" into "504 friend_list
     * 20150002,20150004". substring(0, 4) keeps the code and its trailing space.
     */
    private static String ids(String callback) throws Exception {
        JSONObject json = new JSONObject(callback.substring(4));
        JSONArray users = json.getJSONArray("userInfo");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < users.length(); i++) ids.add(users.getJSONObject(i).getString("user_id"));
        return callback.substring(0, 4) + json.getString("type") + " " + TextUtils.join(",", ids);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.get(items.size() - 1).msg;
    }

    private void installClient() {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.talvetra.client";
        shadowOf(game.getPackageManager()).installPackage(client);
    }

    @Test
    public void startMakesUserExecutorTheUserInterfaceThatSignsInAndOut() throws Exception {
        assertTrue(ui instanceof UserExecutor);
        assertNull(ui.getUserId());
        signIn();
        JSONObject account = new JSONObject(callbacks.get(0).substring(4));
        assertEquals("104", callbacks.get(0).substring(0, 3));
        assertEquals("20150001", account.getString("user_id"));
        assertEquals("8b1f0c6e2d9a4f37a5c1e0b94d7263fa", account.getString("token"));
        assertEquals("20150001", ui.getUserId());
        assertTrue(ui.isSupportFunction("feedback"));
        assertFalse(ui.isSupportFunction("pay"));
        assertFalse(ui.isSupportFunction(null));
        // A null data string appears as "null" after the string concatenation in the listener.
        assertEquals("107 null", call("logout"));
        assertEquals("524 未登录", call("personal_info"));
    }

    @Test
    public void screens() throws Exception {
        signIn();
        // While activity checking is on, startActivity throws for an intent that matches no
        // declared activity, so the two screen intents must resolve. It is then turned off so that
        // the view-link intents can be recorded without a matching activity.
        shadowOf(game.getApplication()).checkActivities(true);
        call("enterPlatform");
        assertEquals("com.talvetra.gamesdk.PERSONAL_CENTER", shadowOf(game).getNextStartedActivity().getAction());
        call("feedback");
        assertEquals("com.talvetra.gamesdk.FEEDBACK", shadowOf(game).getNextStartedActivity().getAction());
        shadowOf(game.getApplication()).checkActivities(false);
        assertEquals("518 陌陌客户端版本过低或未安装", call("group_profile", "g3001"));
        // Without the client, user_profile gives no callback and starts nothing, while
        // group_profile answers 518.
        assertEquals("", call("user_profile", "20150002"));
        assertNull(shadowOf(game).getNextStartedActivity());
        installClient();
        assertEquals("518 群组不存在: g404", call("group_profile", "g404"));
        assertEquals("", call("group_profile", "g3001"));
        assertEquals("talvetra://group/g3001", shadowOf(game).getNextStartedActivity().getDataString());
        call("user_profile", "20150002");
        assertEquals("talvetra://user/20150002", shadowOf(game).getNextStartedActivity().getDataString());

        assertEquals("532 null", call("bind_auth"));
        assertEquals("", call("bind_auth"));

        // Writes a real 8x8 PNG into the cache directory to serve as the picture argument.
        File picture = new File(game.getCacheDir(), "p.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        assertEquals("531 null", call("share_to_ui", "1", "hello", ""));
        assertEquals("531 null", call("share_to_ui", "2", "look", picture.getPath()));
        assertEquals("533 分享内容为空", call("share_to_ui", "1", "", ""));
    }

    @Test
    public void queries() throws Exception {
        assertEquals("517 未登录", call("group_list"));
        signIn();
        JSONObject me = new JSONObject(call("personal_info").substring(4));
        assertEquals("20150001 MDKUserTypeGuest", me.getString("user_id") + " " + me.getString("user_type"));
        assertEquals("Ann O'Hara", new JSONObject(call("user_info", "20150002").substring(4)).getString("name"));
        assertEquals("521 用户不存在: nobody", call("user_info", "nobody"));
        assertEquals("504 user_list 20150004,20150002", ids(call("user_list", "20150004", "20150002")));
        // One unknown id in the list makes the whole call answer 505, with no partial list.
        assertEquals("505 user_list", call("user_list", "20150002", "nobody"));
        assertEquals("504 friend_list 20150002,20150004", ids(call("friend_list", "2")));
        assertEquals("504 friend_list 20150003", ids(call("friend_list", "1")));
        // The MDKInfo log shows how the string arguments were translated, for example "F" becomes
        // Female and "3" becomes DAY_3.
        assertEquals("504 nearby_player_list 20150002,20150006", ids(call("nearby_player_list", "F", "3", "0", "0", "10")));
        assertEquals("getNearbyPlayerList Female DAY_3 true 0 10", lastLog("MDKInfo"));
        JSONArray near = new JSONObject(call("nearby_user_list", "M", "0", "0", "5000", "0", "0", "10", "1").substring(4))
                .getJSONArray("userInfo");
        assertEquals("20150005 20150003", near.getJSONObject(0).get("user_id") + " " + near.getJSONObject(1).get("user_id"));
        assertTrue(lastLog("MDKInfo").endsWith(" 0 10 false"));
        assertEquals("争霸联盟", new JSONObject(call("group_info", "g3001").substring(4)).getString("group_name"));
        assertEquals("514 群组不存在: g404", call("group_info", "g404"));
        assertEquals(2, new JSONObject(call("group_list").substring(4)).getJSONArray("groupInfo").length());
        assertEquals("510 null", call("apply_friends", "20150005", "hi"));
        assertEquals("511 已经是好友", call("apply_friends", "20150002", "hi"));
        call("submitData", "r1", "Hero", "12", "3", "Zone 3", "u9");
        assertTrue(lastLog("MDKMomo").startsWith("submitPlayerDataWithDic 20150001 {\"_id\":\"u9\",\"roleId\":\"r1\""));
        // Too few arguments or a non-numeric count make the exception escape from call, with no
        // callback sent.
        try {
            call("submitData", "r1", "Hero");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            call("friend_list", "all");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void ranksAndScores() throws Exception {
        signIn();
        // The MDKRank logs show the second argument mapped as a flag: "0" gives true for
        // nearby_rank, and "1" gives false for area_rank.
        assertEquals("504 nearby_rank 20150002,20150005", ids(call("nearby_rank", "0", "0", "2")));
        assertEquals("getNearbyRankList 0 true 2", lastLog("MDKRank"));
        assertEquals("504 area_rank 20150005,20150001,20150006", ids(call("area_rank", "1", "1", "10")));
        assertEquals("getAreaRankList 1 false 10", lastLog("MDKRank"));
        assertEquals("504 world_rank 20150002,20150005,20150001", ids(call("world_rank", "0", "3")));
        assertEquals("504 friend_rank 20150002,20150001,20150004", ids(call("friend_rank", "0", "10")));
        // Only the level key comes back, as the JSON {"level":"12"}; no rank key appears in the
        // answer.
        assertEquals("507 {\"level\":\"12\"}", call("get_score", "level", "rank"));
    }

    @Test
    public void sharesToTheSdk() throws Exception {
        signIn();
        File picture = new File(game.getCacheDir(), "p.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // 501 means the share succeeded and 502 that it failed. Failures come from an unknown
        // group, a missing picture file, user 20150005 or an empty title.
        assertEquals("501 share_to_group", call("share_to_group", "g3001", "hi"));
        assertEquals("shareToGroup g3001 hi com.pelrotia.game.ttmwy U123 null", lastLog("MDKOperate"));
        assertEquals("502 share_to_group", call("share_to_group", "g3003", "hi"));
        assertEquals("501 share_to_feed", call("share_to_feed", "hi", picture.getPath()));
        assertEquals("502 share_to_feed", call("share_to_feed", "hi", "/no/such.png"));
        assertEquals("501 share_to_friend", call("share_to_friend", "20150002", "hi"));
        assertEquals("502 share_to_friend", call("share_to_friend", "20150005", "hi"));
        assertEquals("501 share_to_player", call("share_to_player", "20150004", "hi"));
        assertEquals("501 share_to_gzone", call("share_to_gzone", "T", "hi", picture.getPath()));
        assertEquals("502 share_to_gzone", call("share_to_gzone", "", "hi", picture.getPath()));
    }
}
