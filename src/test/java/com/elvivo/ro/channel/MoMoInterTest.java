/*
 * Robolectric tests for the channel interface's static calls made by the Lua script. Replies reach
 * the game's listener 7 through the Lua bridge, and the tests read them from log lines with the
 * bridge tag. The SDK's own calls are checked from its log tag. setUp sets listener 7 and
 * initialises the SDK, which already sends a code 1 reply, so most tests call lua() first to
 * consume it. Session state carries through login, account switch and logout within a test. A
 * custom SecurityManager turns System.exit into an exception so exit paths can be checked.
 */
package com.elvivo.ro.channel;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.util.MDKVipType;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 14: the Lua script's static calls on MoMoInter, read where they reach the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public class MoMoInterTest {
    /**
     * Reply for the first account's sign-in; the personal-info replies below are derived from it
     * by swapping the code, and after binding the user type.
     */
    private static final String SIGNED_IN = "return {code=3 ,token='8b1f0c6e2d9a4f37a5c1e0b94d7263fa',uid='20150001',"
            + " name='游客20150001' ,imgUrl='https://img.talvetra.example/20150001.jpg',userType=1 ,sex=1 ,vip=0}";
    /**
     * Code 24 reply that follows calls made without a session: pay, bind, personal info and
     * friends.
     */
    private static final String TOKEN = "return {code=24 ,actionMsg='token过期' }";
    private Application app;
    private AppActivity activity;
    /**
     * How many listener-7 entries lua() has already handed out.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        MoMoInter.setMessageListener(7);
        MoMoInter.initSDK("appkey", "http://127.0.0.1/rd", "elvivoro");
    }

    /** What reached the game's listener (7) through the Lua bridge since the last call. */
    private List<String> lua() throws InterruptedException {
        // Replies posted to the main thread go out first.
        shadowOf(getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch runs through the same GL-thread queue as the bridge replies; the await gives
        // that queue up to five seconds to reach it.
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge"))
            if (item.msg.startsWith("call 7 "))
                all.add(item.msg.substring("call 7 ".length()));
        // Only entries after the last call's count are new; the count is then moved up.
        List<String> fresh = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return fresh;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Logs in and returns the replies as their list string.
     */
    private String login() throws InterruptedException {
        MoMoInter.Login();
        return lua().toString();
    }

    private static MDKUser user(String json) throws Exception {
        return new MDKUser(new JSONObject(json));
    }

    @Test
    public void initAnswersCode1AndRegistersTheApp() throws Exception {
        // The init reply, and the SDK's registration call with the key, URL and scheme passed in
        // setUp.
        assertEquals("[return {code=1}]", lua().toString());
        assertTrue(logs("MDKMomo").contains("registerWithAppinfo appkey http://127.0.0.1/rd elvivoro"));
    }

    @Test
    public void loginSignsInTheDataFilesAccount() throws Exception {
        lua();
        assertEquals("[" + SIGNED_IN + "]", login());
    }

    @Test
    public void secondLoginSwitchesAccountAndLogoutEndsTheSession() throws Exception {
        lua();
        login();
        // A second login while signed in switches account: code 26 with another uid and token.
        assertEquals("[return {code=26 ,token='4e7a9d21c8b03f56e1a2d4c9b7f80365',uid='20150005'}]", login());
        MoMoInter.Logout();
        // Logout answers code 6 and sends a broadcast that only this package receives.
        assertEquals("[return {code=6 }]", lua().toString());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("elvivoro.com.talvetra.com.LOGOUT", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        // A logout with no session answers code 7.
        MoMoInter.Logout();
        assertEquals("[return {code=7 ,actionMsg='未登录'}]", lua().toString());
        // the session ended: the next login signs in the first account again
        assertEquals("[" + SIGNED_IN + "]", login());
    }

    @Test
    public void payIsAnsweredUnpaid() throws Exception {
        lua();
        MoMoInter.Pay("gem60", "T1001");
        // Without a session pay fails with code 10, followed by the code 24 reply.
        assertEquals("[return {code=10 ,actionMsg='内部错误'}, " + TOKEN + "]", lua().toString());
        login();
        MoMoInter.Pay("gem60", "T1002");
        // Signed in, the order still comes back code 10, unpaid.
        assertEquals("[return {code=10 ,actionMsg='支付服务不可用，订单未支付'}]", lua().toString());
    }

    @Test
    public void gameDataReachesTheSdk() throws Exception {
        lua();
        login();
        MoMoInter.setGameData("{\"roleName\":\"Hero\"}");
        // The JSON is passed on with the signed-in uid.
        assertTrue(logs("MDKMomo").contains("submitPlayerDataWithDic 20150001 {\"roleName\":\"Hero\"}"));
    }

    @Test
    public void exitAsksFirstAndExits() throws Exception {
        lua();
        MoMoInter.reqExitGame();
        // The negative button answers code 14 and nothing exits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("[return {code=14}]", lua().toString());
        SecurityManager old = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            MoMoInter.reqExitGame();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The exit runs in main-looper work, so it surfaces from idle.
            assertThrows(SecurityException.class, () -> shadowOf(getMainLooper()).idle());
            // Code 13 reaches Lua before the exit attempt.
            assertEquals("[return {code=13}]", lua().toString());
            assertTrue(activity.isFinishing());
            // A fresh activity, since the first is finishing; exitGame exits directly rather than
            // through the looper.
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            assertThrows(SecurityException.class, MoMoInter::exitGame);
            assertTrue(activity.isFinishing());
        } finally {
            // Restored even if an assertion fails.
            System.setSecurityManager(old);
        }
        // Nothing more reached the listener after the exits.
        assertEquals("[]", lua().toString());
    }

    @Test
    public void sdkScreensOpen() throws Exception {
        assertEquals("momo", MoMoInter.getChannelLabel());
        // the SDK's own pages open: an intent no activity answers would throw ActivityNotFoundException
        shadowOf(app).checkActivities(true);
        MoMoInter.openGameCenter();
        assertEquals("com.talvetra.gamesdk.PERSONAL_CENTER", shadowOf(activity).getNextStartedActivity().getAction());
        MoMoInter.openGameKeFu();
        assertEquals("com.talvetra.gamesdk.FEEDBACK", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).checkActivities(false);
        // the bar and group pages live in the client app: nothing opens while it is not installed
        MoMoInter.gotoMoMoBa();
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo client = new PackageInfo();
        client.packageName = "com.talvetra.client";
        // Installs the client package so its pages can open.
        shadowOf(app.getPackageManager()).installPackage(client);
        MoMoInter.gotoMoMoBa();
        // The bar page's URI carries the app key.
        assertEquals("talvetra://momoba/appkey", shadowOf(activity).getNextStartedActivity().getDataString());
        MoMoInter.openGroupProfile("g3001");
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals("talvetra://group/g3001", group.getDataString());
        assertEquals("com.talvetra.client", group.getPackage());
        MoMoInter.openGroupProfile("g9999");
        // An unknown group id opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bindingAGuestAndAnExpiredTokenReachTheScript() throws Exception {
        lua();
        MoMoInter.gotoBindAccount();
        // Binding before login gives only the code 24 reply.
        assertEquals("[" + TOKEN + "]", lua().toString());
        login();
        MoMoInter.gotoBindAccount();
        // Binding the signed-in guest answers code 25.
        assertEquals("[return {code=25 }]", lua().toString());
        // bound once: the account is no guest any more
        MoMoInter.gotoBindAccount();
        MoMoInter.getPersonalInfo();
        // The third bind sent nothing; personal info now reports user type 3 instead of 1.
        assertEquals("[" + SIGNED_IN.replace("code=3 ", "code=29 ").replace("userType=1", "userType=3") + "]",
                lua().toString());
    }

    @Test
    public void personalInfoNeedsASession() throws Exception {
        lua();
        MoMoInter.getPersonalInfo();
        // Without a session: code 30, then the code 24 reply.
        assertEquals("[return {code=30 ,actionMsg ='未登录'}, " + TOKEN + "]", lua().toString());
        login();
        MoMoInter.getPersonalInfo();
        assertEquals("[" + SIGNED_IN.replace("code=3 ", "code=29 ") + "]", lua().toString());
    }

    @Test
    public void userListAnswersTheUsersAsked() throws Exception {
        lua();
        login();
        MoMoInter.getUserList("rank", "20150004,20150003");
        // Users come back in the order asked, keyed by uid.
        assertEquals("[return {code=18, target ='rank', userList={ "
                + "['20150004']={ name='小雪', imgUrl='https://img.talvetra.example/20150004.jpg', vip=2, sex=2, userType=5,  },"
                + "['20150003']={ name='老王', imgUrl='https://img.talvetra.example/20150003.jpg', vip=4, sex=1, userType=2,  }, }}]",
                lua().toString());
        MoMoInter.getUserList("rank", "20150004,42");
        // One unknown id fails the whole request with code 19, naming that id.
        assertEquals("[return {code=19,actionMsg='用户不存在: 42'}]", lua().toString());
        MoMoInter.getUserList("rank", "");
        // An empty id string also gives code 19.
        assertEquals("[return {code=19,actionMsg='用户ID为空'}]", lua().toString());
    }

    @Test
    public void friendListIsFilteredByAuthorization() throws Exception {
        lua();
        MoMoInter.getFriendsList(0);
        // Code 16 then the code 24 reply while signed out.
        assertEquals("[return {code=16,actionMsg='未登录'}, " + TOKEN + "]", lua().toString());
        login();
        // Filter 2 keeps authorized friends, 1 keeps unauthorized ones and 0 keeps all; the quote
        // in a name is escaped for the Lua string.
        MoMoInter.getFriendsList(2);
        String authorized = lua().get(0);
        assertTrue(authorized, authorized.startsWith("return {code=15,userList={ ['20150002']={ name='Ann O\\'Hara', "));
        assertTrue(authorized, authorized.contains("['20150004']") && !authorized.contains("['20150003']"));
        MoMoInter.getFriendsList(1);
        String unauthorized = lua().get(0);
        assertTrue(unauthorized, unauthorized.contains("['20150003']") && !unauthorized.contains("['20150002']"));
        MoMoInter.getFriendsList(0);
        String all = lua().get(0);
        assertTrue(all, all.contains("['20150002']") && all.contains("['20150003']") && all.contains("['20150004']"));
    }

    @Test
    public void friendRequestsAreAnswered() throws Exception {
        lua();
        login();
        MoMoInter.applyBeFriends("20150005");
        // A new friend request is answered with code 21.
        assertEquals("[return {code=21 }]", lua().toString());
        MoMoInter.applyBeFriends("20150002");
        // An existing friend or an unknown id gives code 22 with a message.
        assertEquals("[return {code=22 ,actionMsg='已经是好友' }]", lua().toString());
        MoMoInter.applyBeFriends("42");
        assertEquals("[return {code=22 ,actionMsg='用户不存在: 42' }]", lua().toString());
    }

    @Test
    public void sdkIsToldOfAppStateAndScreens() throws Exception {
        MoMoInter.setScreenCallback();
        MoMoInter.setGameMainActivity();
        MoMoInter.resourceLoaded();
        MoMoInter.appBecomeBackgroud();
        MoMoInter.appBecomeActive();
        MoMoInter.setLogoutListener();
        MoMoInter.setSwitchAccountListener();
        List<String> sdk = logs("MDKMomo");
        // The last seven SDK log lines, compared in call order.
        List<String> told = new ArrayList<>(sdk.subList(sdk.size() - 7, sdk.size()));
        assertEquals(Arrays.asList("setScreenCallback", "setGameMainActivity " + AppActivity.class.getName(),
                "resourceLoaded", "appBecomeBackgroud", "appBecomeActive", "setLogoutListener",
                "setSwitchAccountListener"), told);
        MoMoInter.openGameKeFu();
        // The feedback page opens with no screenshot extra.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("screenshot"));
    }

    @Test
    public void userEntriesAreEscapedForLua() throws Exception {
        MDKUser odd = user("{\"id\":\"7'\",\"name\":\"a'b\\\\c\",\"photo\":\"p\\n\\tq\\r\",\"sex\":\"F\","
                + "\"vip\":\"Normal\",\"type\":\"MDKUserTypeMomo\"}");
        MDKUser noId = user("{\"name\":\"ghost\"}");
        // Quotes and backslashes are escaped; "p\n\tq\r" becomes "p q "; the user without an id
        // and the null entry are left out.
        assertEquals("{ ['7\\'']={ name='a\\'b\\\\c', imgUrl='p q ', vip=1, sex=2, userType=3,  }, }",
                MoMoInter.paseUserList(Arrays.asList(odd, noId, null)));
        // No id gives an empty entry.
        assertEquals("", MoMoInter.getUserUnionStr(noId));
        assertNull(MoMoInter.paseUserList(null));
        // null becomes an empty Lua string literal.
        assertEquals("''", MoMoInter.judgeStrValue(null));
        assertEquals("'a\\'b\\\\c'", MoMoInter.judgeStrValue("a'b\\c"));
        // Worked example: "a\n\tb\nc\rd" gives "a b c d".
        assertEquals("a b c d", MoMoInter.specialCharFilter("a\n\tb\nc\rd"));
        assertEquals("", MoMoInter.specialCharFilter(null));
    }

    @Test
    public void typeVipAndSexCodeTables() throws Exception {
        // Type names map to 1 to 6 in this listed order.
        String[] types = {"MDKUserTypeGuest", "MDKUserTypeQq", "MDKUserTypeMomo", "MDKUserTypeWeibo", "MDKUserTypeWeixin",
                "MDKUNormal"};
        for (int i = 0; i < types.length; i++)
            assertTrue(MoMoInter.getUserUnionStr(user("{\"id\":\"1\",\"type\":\"" + types[i] + "\"}"))
                    .contains("userType=" + (i + 1) + ","));
        // A vip level maps to its enum ordinal.
        for (int i = 0; i < MDKVipType.values().length; i++)
            assertTrue(MoMoInter.getUserUnionStr(user("{\"id\":\"1\",\"vip\":\"" + MDKVipType.values()[i] + "\"}"))
                    .contains("vip=" + i + ","));
        // Sex M is 1, F is 2 and an empty value is 0.
        String[][] sexes = {{"M", "1"}, {"F", "2"}, {"", "0"}};
        for (String[] sex : sexes)
            assertTrue(MoMoInter.getUserUnionStr(user("{\"id\":\"1\",\"sex\":\"" + sex[0] + "\"}"))
                    .contains("sex=" + sex[1] + ","));
    }

    @Test
    public void sdkAnswersWithoutTokenOrUserFailLogin() throws Exception {
        lua();
        MDKPersional someone = new MDKPersional(new JSONObject("{\"id\":\"1\"}"));
        MoMoInter inter = MoMoInter.getInstance();
        // Listener callbacks called directly: a user without a token fails with code 4.
        inter.mLoginListener.doSucess(someone);
        // A token with no user also fails with code 4.
        inter.mLoginListener.doSucess(null, "token");
        // An account switch without a token answers code 27; a cancelled login answers code 5.
        inter.mSwitchAccountListener.doSucess(someone);
        inter.mLoginListener.doCancel();
        assertEquals("[return {code=4 ,actionMsg ='登录参数不正确'}, return {code=4 ,actionMsg ='登录参数不正确'}, "
                + "return {code=27 ,actionMsg ='登录参数不正确'}, return {code=5}]", lua().toString());
    }

    @Test
    public void paymentOutcomesMapToCodes() throws Exception {
        lua();
        MoMoInter inter = MoMoInter.getInstance();
        // Status 2 reports payment in progress (code 12); status 0 is paid (code 9); cancel gives
        // 11 and fail gives 10.
        inter.mPayListener.doSuccess(2, null, app);
        inter.mPayListener.doSuccess(0, null, app);
        inter.mPayListener.doCancel(app);
        inter.mPayListener.doFail(-1, "", app);
        assertEquals("[return {code=12,actionMsg='支付正在进行'}, return {code=9}, "
                + "return {code=11 ,actionMsg='支付被取消' }, return {code=10 ,actionMsg='支付失败'}]", lua().toString());
    }
}
