/*
 * Drives the dpsg4android game activity the way the C++ side does, through its static entry
 * points, and checks what those calls produce. The results checked are text logged under tags such
 * as game, MDKMomo and MDKOperate, toasts, dialogs, alarms, notifications, views and key handling.
 * Each test launches the activity through start or launch after setUp has set 512 MB of free
 * memory and reset the device-support flag. game() flushes the main looper and then the GL thread
 * before reading the game log. setAvailableMemoryMb and launch are shared with the other test
 * classes in this package.
 */
package com.pelrotia.game.mmzb2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 39 to 51 and 53: the C++ game's activity started as the launcher, driven by the static calls of the C++ side. */
@RunWith(RobolectricTestRunner.class)
public class Dpsg4androidTest {
    private Thread.UncaughtExceptionHandler oldHandler;
    private Application app;
    /**
     * Activity under test, reassigned by each launch; game() posts onto its GL thread.
     */
    private dpsg4android activity;

    @Before
    public void setUp() throws Exception {
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        setAvailableMemoryMb(app, 512);
        // a process keeps this flag once a device fails the minimum; each test is a fresh start
        Field support = dpsg4android.class.getDeclaredField("m_bDeviceSupport");
        support.setAccessible(true);
        support.set(null, true);
    }

    @After
    public void tearDown() {
        // Restores the default handler that launching replaces, so the activity's crash handler
        // does not carry into other tests.
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    static void setAvailableMemoryMb(Context context, long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes: 512 gives 536,870,912 bytes.
        info.availMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    static ActivityController<dpsg4android> start(Intent extras) {
        // The same launcher intent the system uses; extras such as an update result are copied in
        // before setup runs the activity through create to resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(dpsg4android.class, intent).setup();
    }

    static dpsg4android launch(Intent extras) {
        return start(extras).get();
    }

    /** What reached the C++ game, once the main thread and then the game thread have run what was posted. */
    private List<String> game() throws InterruptedException {
        // Idling first lets main-thread work post its calls onto the GL thread, so the latch task
        // queued after them signals that those calls have run; five seconds bounds the wait.
        shadowOf(getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // ShadowLog keeps every entry from the test so far, so a later call also returns earlier
        // messages, as the video test shows with StartGuide() followed by PlayLoginAnim().
        return logs("game");
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private SharedPreferences prefs() {
        // This preferences file holds the user strings and the saved alarm.
        return app.getSharedPreferences("dpsg", Context.MODE_PRIVATE);
    }

    @Test
    public void startInitsSdksAndClearsNotificationsAndAlarms() throws Exception {
        assertTrue(app instanceof SdkApplication);
        assertTrue(app instanceof org.cocos2dx.lua.MainApplication);
        assertSame(app, cn.milalia.biz.ServerApi.context);
        assertSame(app, cn.milalia.core.biz.VideoInfoBase.appContext);
        activity = launch(null);

        // The SDK set-up is checked through the messages each SDK logs under its own tag.
        assertEquals("[initApplicationOnCreate com.pelrotia.game.mmzb2 YOUR_YUNVA_APP_ID]", logs("YvLoginInit").toString());
        assertTrue(logs("MDKMomo").contains("registerWithAppinfo YOUR_MOMO_APP_ID http://www.game-portal.example "
                + "com.pelrotia.game.mmzb2"));
        // MainApplication's crash report set-up runs, then the activity's own
        assertEquals(2, logs("MomoCrashReport").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A changed default handler shows that the activity installed its crash handler.
        assertNotSame(oldHandler, Thread.getDefaultUncaughtExceptionHandler());

        // the next start clears what this run left
        dpsg4android.RegistLocalNotificationAndroid(30, "Your troops are ready");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0, new Notification.Builder(app).setSmallIcon(R.drawable.icon).setContentText("old").build());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        activity = launch(null);
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertFalse(prefs().contains("alarmtime"));
    }

    @Test
    public void deviceBelowTheMinimumGetsTheExitAlertOnly() throws Exception {
        // A 700 dp wide landscape screen fails the resolution check, while 720 dp passes further
        // down.
        RuntimeEnvironment.setQualifiers("w700dp-h480dp-land");
        activity = launch(null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ResolutionLimit), shadowOf(alert).getMessage().toString());
        // The alert offers only the positive button, and pressing it exits.
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(game().contains("Destorynotification()"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        RuntimeEnvironment.setQualifiers("w720dp-h480dp-land");
        // With the width now passing, 39 MB of free memory brings up the memory alert instead.
        setAvailableMemoryMb(app, 39);
        activity = launch(null);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.MemoryLimit), shadowOf(alert).getMessage().toString());
        // an unsupported device does not sign in
        dpsg4android.UserLogin(0);
        // No MDKMomo log may start with login; the whole log is the failure message.
        assertTrue(logs("MDKMomo").toString(), logs("MDKMomo").stream().noneMatch(m -> m.startsWith("login")));
    }

    @Test
    public void updatedGameLibraryInFilesIsLoadedFirst() throws Exception {
        // A libgame.so in the files directory is tried before the bundled library, so content that
        // is not a library makes loading fail with a message naming this path.
        File updated = new File(app.getFilesDir(), "libgame.so");
        try (FileOutputStream out = new FileOutputStream(updated)) {
            out.write("not a library".getBytes());
        }
        Throwable error = assertThrows(Throwable.class, () -> launch(null));
        // The launch failure arrives wrapped, so the cause chain is walked down to the
        // UnsatisfiedLinkError.
        while (!(error instanceof UnsatisfiedLinkError)) {
            error = error.getCause();
        }
        assertTrue(error.getMessage(), error.getMessage().contains(updated.getPath()));
        // The READ_SO_IN_FILES result also loads from the files directory, so it fails the same
        // way.
        Intent update = new Intent().putExtra("result", UpdateSoActivity.READ_SO_IN_FILES);
        assertThrows(Throwable.class, () -> launch(update));
        // any other result loads the bundled library
        launch(new Intent().putExtra("result", "failed"));
    }

    @Test
    public void signInSignOutAndKickOutReachTheGame() throws Exception {
        activity = launch(null);
        // No session is saved yet, so automatic sign-in reports false.
        assertFalse(dpsg4android.UserAutoLogin());
        dpsg4android.UserLogin(0);
        // The arguments are the session token, the uid, two numbers and an avatar URL built from
        // the uid; the third is 0 after UserLogin and 1 after the automatic sign-in further down.
        assertEquals("[SetAccountInfo(8b1f0c6e2d9a4f37a5c1e0b94d7263fa, 20150001, 0, 0, "
                + "https://img.talvetra.example/20150001.jpg)]", game().toString());
        // signing out ends in the kicked-out native twice: the SDK's listener and its broadcast
        dpsg4android.UserLogout();
        assertEquals(2, game().stream().filter("SDKLoginOut()"::equals).count());
        // Auto sign-in is still false after the sign-out.
        assertFalse(dpsg4android.UserAutoLogin());

        dpsg4android.loginCallBack.doCancel();
        assertEquals(app.getString(R.string.LoginCancel), ShadowToast.getTextOfLatestToast());
        dpsg4android.loginCallBack.doFailure(new Exception("refused"), 400);
        assertEquals(app.getString(R.string.LoginFailed), ShadowToast.getTextOfLatestToast());
        // Cancel and failure each make the game show its login button again, which gives two.
        assertEquals(2, game().stream().filter("ShowLoginButton()"::equals).count());

        // a session kept from an earlier run signs in by itself
        app.getSharedPreferences("talvetra_gamesdk", Context.MODE_PRIVATE).edit()
                .putString("uid", "20150005").putString("token", "4e7a9d21c8b03f56e1a2d4c9b7f80365").commit();
        assertTrue(dpsg4android.UserAutoLogin());
        List<String> game = game();
        // The uid 20150005 from the preferences appears as the second argument and in the avatar
        // URL, and the token stored with it appears first.
        assertEquals("SetAccountInfo(4e7a9d21c8b03f56e1a2d4c9b7f80365, 20150005, 1, 0, "
                + "https://img.talvetra.example/20150005.jpg)", game.get(game.size() - 1));
    }

    @Test
    public void buyGemsEndsInThePayToasts() throws Exception {
        activity = launch(null);
        dpsg4android.UserLogin(0);
        // The product id and order id are logged in that order with COMMTRADE once the main looper
        // has run.
        dpsg4android.BuyGems("gems_60", "order-42");
        shadowOf(getMainLooper()).idle();
        assertTrue(logs("MDKTrade").contains("gotoPay gems_60 order-42 COMMTRADE"));
        assertEquals("支付服务不可用，订单未支付", ShadowToast.getTextOfLatestToast());
        // what a paying service would answer
        dpsg4android.payCallBack.doSuccess(8, null, activity);
        // doSuccess with code 8 shows FriendPaySuccess, and with code 0 shows PaySuccess.
        assertEquals(app.getString(R.string.FriendPaySuccess), ShadowToast.getTextOfLatestToast());
        dpsg4android.payCallBack.doSuccess(0, null, activity);
        assertEquals(app.getString(R.string.PaySuccess), ShadowToast.getTextOfLatestToast());
        dpsg4android.payCallBack.doCancel(activity);
        assertEquals(app.getString(R.string.PayCancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsNearbyPlayersAndUserInfoReachTheGame() throws Exception {
        activity = launch(null);
        dpsg4android.UserLogin(0);
        dpsg4android.GetThirdFriendList();
        dpsg4android.GetNearByPlayerList(10);
        dpsg4android.GetUserInfo("20150003");
        dpsg4android.GetUserInfo("nobody");
        // Index 0 is the SetAccountInfo from sign-in; indices 1 to 4 follow the four calls in the
        // order they were made.
        List<String> game = game();
        assertEquals("GetThirdFriendListRst([20150002, 20150004])", game.get(1));
        // Each bracketed list is one field with one element per player, in the same player order,
        // so position 0 of every list belongs to 20150002; the digits field varies and is matched
        // by pattern.
        assertTrue(game.get(2), game.get(2).matches("GetNearByPlayerListRst\\(\\[20150002, 20150006\\], "
                + "\\[Ann O'Hara, Lily\\], \\[今天也要加油, hi\\], \\[杭州, 杭州\\], \\[850m, 1.50km\\], "
                + "\\[\\d+, \\d+\\], \\[1, 1\\], \\[5, 1\\], \\[https://img.talvetra.example/20150002.jpg, "
                + "https://img.talvetra.example/20150006.jpg\\]\\)"));
        assertTrue(game.get(3), game.get(3).matches("GetUserInfoRst\\(20150003, 老王, 路过, 上海, 4.20km, \\d+, 0, 10, "
                + "https://img.talvetra.example/20150003.jpg\\)"));
        // An unknown uid gives empty strings and zeros in the same nine positions as a found user.
        assertEquals("GetUserInfoRst(, , , , , 0, 0, 0, )", game.get(4));

        dpsg4android.ApplyFriend("20150006");
        // ApplyFriend passes the uid on to applyBeFriends, and the logged line ends with a space
        // after it.
        assertTrue(logs("MDKOperate").contains("applyBeFriends 20150006 "));
        assertEquals(app.getString(R.string.ApplySuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerInfoIsSubmittedToTheSdk() throws Exception {
        activity = launch(null);
        dpsg4android.UserLogin(0);
        // The arguments land as _id openid-1, roleName Zed, zoneId 3, roleLevel 12, vip 3 and
        // balance 5000; roleId comes out as 1000000 and partyName as empty.
        dpsg4android.UploadPlayerInfo("openid-1", "Zed", "3", 12, 3, 5000L);
        List<String> sdk = logs("MDKMomo");
        String sent = sdk.get(sdk.size() - 1);
        // Only the start and end are checked, so the beginning of zoneName is left open.
        assertTrue(sent, sent.startsWith("submitPlayerDataWithDic 20150001 {\"_id\":\"openid-1\",\"roleId\":1000000,"
                + "\"roleName\":\"Zed\",\"roleLevel\":12,\"zoneId\":\"3\",\"zoneName\":\""));
        assertTrue(sent, sent.endsWith(" 3区\",\"balance\":5000,\"vip\":3,\"partyName\":\"\"}"));
    }

    @Test
    public void pictureAndTextSharesGoToTheFeed() throws Exception {
        activity = launch(null);
        // Before sign-in the share stops at a toast and logs nothing, as the two-entry log at the
        // end shows.
        dpsg4android.ShareToFriend("Join my guild", 0, 0);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        dpsg4android.UserLogin(0);
        File picture = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture share is logged as picture followed by the ShareMessage text, and the text
        // share logs its own message.
        dpsg4android.SharePicture(picture.getPath(), 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        dpsg4android.ShareToFriend("Join my guild", 0, 0);
        assertEquals("[share MDKSocietyShareTypeMomoFeed picture " + app.getString(R.string.ShareMessage)
                + ", share MDKSocietyShareTypeMomoFeed Join my guild]", logs("MDKOperate").toString());
    }

    @Test
    public void localAlarmIsSetSavedShownAndCleared() throws Exception {
        activity = launch(null);
        long before = System.currentTimeMillis();
        dpsg4android.RegistLocalNotificationAndroid(3600, "Your troops are ready");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The trigger time is now plus the delay in milliseconds, so 3600 s becomes 3,600,000 ms,
        // bounded by the clock before and after the call.
        assertTrue(alarm.triggerAtTime >= before + 3600000L && alarm.triggerAtTime <= System.currentTimeMillis() + 3600000L);
        assertEquals("0,3600", prefs().getString("alarmtime", null));

        // Sending the PendingIntent fires the alarm at once, and idling lets the receiver post its
        // notification.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("Your troops are ready", shadowOf(shown).getContentText().toString());
        // Tapping the notification opens the game activity.
        assertEquals(dpsg4android.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        dpsg4android.clearAlarmmanager();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertFalse(prefs().contains("alarmtime"));

        // A bare broadcast to AlarmReceiver with no extras shows this toast.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(getMainLooper()).idle();
        assertEquals("你设置的闹铃时间到了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerXgPushReportsTheRegistration() throws Exception {
        activity = launch(null);
        dpsg4android.RegisterXGPush("zone1-player-7");
        List<String> push = logs("dpsgpush");
        // Hyphens in the account become underscores in the logged uid.
        assertTrue(push.contains("uid:zone1_player_7"));
        String success = push.get(push.size() - 1);
        // The token is 40 lowercase hex digits and is cut out of the log to check the reports.
        assertTrue(success, success.matches("success! token:[0-9a-f]{40},flag:0"));
        String token = success.substring("success! token:".length(), success.indexOf(','));

        // The reports appear only after idling the main looper; the register report keeps the
        // hyphenated account, and the ack uses msgId -1.
        shadowOf(getMainLooper()).idle();
        assertEquals("[report register package:com.pelrotia.game.mmzb2,account:zone1-player-7,token:" + token
                + ", report ack token:" + token + ",msgId:-1]", logs("MessageManager").toString());
    }

    @Test
    public void webWindowOpensSizedWithCloseButtonAndCloses() throws Exception {
        activity = launch(null);
        // After the URL come the close-button flag, then x, y, width and height.
        dpsg4android.ShowWebBrowser("http://127.0.0.1/notice", true, 10, 20, 400, 300);
        ViewGroup container = dpsg4android.m_WebContainer;
        WebView web = (WebView) container.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(400, params.width);
        assertEquals(300, params.height);
        assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
        // the close button, 80 wide, ends at the window's right edge (10 + 400), on the 720-wide screen
        shadowOf(getMainLooper()).idle();
        // The close button is measured only after idling, and its right edge sits at x plus width.
        assertEquals(10 + 400, container.getChildAt(1).getRight());
        container.getChildAt(1).performClick();
        // Pressing close empties the container and clears the static reference.
        assertNull(dpsg4android.m_WebContainer);
        assertEquals(0, container.getChildCount());

        // The default-browser call hands the URL to another app with ACTION_VIEW.
        dpsg4android.ViewWebDefaultBrowser("http://127.0.0.1/home");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/home", view.getDataString());
    }

    @Test
    public void authResultPageClosesTheFullScreenWebWindow() throws Exception {
        activity = launch(null);
        // Zero size with no close flag gives a window as wide as the display, holding only the web
        // view.
        dpsg4android.ShowWebBrowser("http://127.0.0.1/auth", false, 0, 0, 0, 0);
        WebView web = (WebView) dpsg4android.m_WebContainer.getChildAt(0);
        assertEquals(1, dpsg4android.m_WebContainer.getChildCount());
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), web.getLayoutParams().width);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page whose URL lacks AuthResult keeps the window open; the AuthResult page closes it.
        client.onPageStarted(web, "http://127.0.0.1/auth?step=2", null);
        assertNotNull(dpsg4android.m_WebContainer);
        client.onPageStarted(web, "http://127.0.0.1/AuthResult?unionid=u1&unionname=n1&signature=s1", null);
        assertNull(dpsg4android.m_WebContainer);
    }

    @Test
    public void videoSkipStartsTheGuideAndFirstVideoEndsInLoginAnim() throws Exception {
        activity = launch(null);
        // The path is taken relative to the files directory; false as the second argument shows
        // the skip button, and true hides it.
        dpsg4android.PlayVideo("cg/intro.mp4", false);
        VideoView video = (VideoView) activity.findViewById(R.id.VideoView01);
        assertEquals(app.getFilesDir().getAbsolutePath() + "/cg/intro.mp4", shadowOf(video).getVideoPath());
        View skip = activity.findViewById(R.id.jumpbtn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping removes the video view and tells the game to start the guide.
        skip.performClick();
        assertEquals("[StartGuide()]", game().toString());
        assertNull(activity.findViewById(R.id.VideoView01));

        dpsg4android.PlayVideo("cg/intro.mp4", true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.jumpbtn).getVisibility());
        video = (VideoView) activity.findViewById(R.id.VideoView01);
        // Completion of a video played with true calls PlayLoginAnim; StartGuide() is still in the
        // log from the first video.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("[StartGuide(), PlayLoginAnim()]", game().toString());
    }

    @Test
    public void backKeyAsksBeforeExitAndVolumeKeysStepByATenth() throws Exception {
        activity = launch(null);
        // Back opens the ExitGameTitle alert instead of leaving.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ExitGameTitle), shadowOf(alert).getMessage().toString());
        // The negative button dismisses the alert and the game keeps running.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button tells the game to clean up, then the activity finishes and the
        // process is killed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[Destorynotification()]", game().toString());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(100);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
        // Volume keys are consumed and step by a tenth of the maximum: with a maximum of 100 each
        // step is 10, so 50 goes to 60 and back to 50.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(60, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(50, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeStepsStopAtTheBounds() throws Exception {
        activity = launch(null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(100);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 95, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // 95 plus 10 is clamped to the maximum of 100.
        assertEquals(100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // An ACTION_UP event changes nothing, because only key-down events step the volume.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // 5 minus 10 is clamped to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void userStringsAreKept() throws Exception {
        activity = launch(null);
        // The value is stored in the dpsg preferences under the given key and read back from
        // there.
        dpsg4android.SetUserString("lastServer", "zone 3", false);
        assertEquals("zone 3", dpsg4android.GetUserString("lastServer"));
        assertEquals("zone 3", prefs().getString("lastServer", null));
    }

    @Test
    public void analyticsHitsAndActivityStartStopReachTheTracker() throws Exception {
        ActivityController<dpsg4android> controller = start(null);
        activity = controller.get();
        dpsg4android.SendTracker("battle", "win", "stage1", 3);
        dpsg4android.SendTransaction("T1", "shop", 6.0, 0.5, 0.0, "CNY");
        // pause then stop logs activityStop, matching the activityStart logged during setup.
        controller.pause().stop();
        // Each hit is logged as its parameter map: battle, win, stage1 and 3 become &ec, &ea, &el
        // and &ev, while T1, shop, 6.0, 0.5, 0.0 and CNY become &ti, &ta, &tr, &tt, &ts and &cu.
        assertEquals("[activityStart " + dpsg4android.class.getName()
                + ", send {&ea=win, &ec=battle, &el=stage1, &ev=3, &t=event}"
                + ", send {&cu=CNY, &t=transaction, &ta=shop, &ti=T1, &tr=6.0, &ts=0.0, &tt=0.5}"
                + ", activityStop " + dpsg4android.class.getName() + "]", logs("EasyTracker").toString());
    }

    @Test
    public void tmpActivityShowsItsTitleAndClosesAfterHalfASecond() {
        // TmpActivity is built on its own, without launching the game.
        TmpActivity tmp = Robolectric.buildActivity(TmpActivity.class).setup().get();
        assertEquals(app.getString(R.string.tmpactivitytitle), tmp.getTitle().toString());
        assertTrue(((ViewGroup) tmp.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
        // shown (not finishing) until its half second has passed on the main thread
        assertFalse(tmp.isFinishing());
        // Idling for exactly m_mscount runs the delayed finish.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(TmpActivity.m_mscount));
        assertTrue(tmp.isFinishing());
    }
}
