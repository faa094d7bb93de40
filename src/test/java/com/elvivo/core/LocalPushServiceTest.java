/*
 * Robolectric tests for the local notification path. SYNative's static calls build a list of
 * LocalPushData and send it to LocalPushService in a start intent, with a "size" extra and "dataN"
 * parcelables. The service keeps the list in a cache file, and its push thread posts due entries
 * as notifications only when the app's process is not in front. The tests fake process importance
 * through the ActivityManager shadow and poll the NotificationManager shadow. tearDown flushes
 * every service they started.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.cocos2dx.lua.LuaGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushServiceTest {
    /**
     * Seconds per day as a double, matching push times, which are epoch seconds.
     */
    private static final double DAY = 24 * 3600.0;
    private Application app;
    /**
     * Every service a test creates goes here, whether through start or by hand, so tearDown can
     * stop its thread.
     */
    private final List<LocalPushService> services = new ArrayList<>();

    @Before
    public void setUp() {
        LuaGame.start();
        app = RuntimeEnvironment.getApplication();
        // Clears any list left from an earlier test before this one schedules anything.
        SYNative.deleteAllNotification();
        // Drains the start intents queued so far, so a later lastStartedService sees only intents
        // from the test itself.
        lastStartedService();
    }

    @After
    public void tearDown() {
        // An empty list stops each service's push thread.
        for (LocalPushService service : services) {
            service.pushDataFlush(new Intent());
        }
    }

    // Job 16: the Lua calls build the list, the service keeps it in its cache and fires what is due
    // while the app is in the background.
    @Test
    public void luaCallsScheduleAndServiceFiresDueNotification() throws Exception {
        // Whole epoch seconds; the offsets below are relative to this.
        long now = System.currentTimeMillis() / 1000;
        // Repeat type 1 set three days back: the cached copy is checked to lie in (now, now +
        // DAY], so a past repeating entry is stepped forward by whole days.
        SYNative.createLocalNotification("daily", "每日礼包", 1, (float) (now - 3 * DAY), 5);
        // One-shot entry an hour late: it survives into the intent but not into the service's
        // cache.
        SYNative.createLocalNotification("past", "已过期", 0, (float) (now - 3600));
        SYNative.createLocalNotification("weekly", "周活动", 2, (float) (now - 8 * DAY), 6);
        // Both setting strings use the name "stamina", so the second replaces this one rather than
        // adding an entry.
        SYNative.createSettingNotification("stamina,旧消息,0," + (now + 600) + ",7");
        SYNative.createSettingNotification("stamina,体力已满,0," + (now + 1) + ",7");
        SYNative.deleteLocalNotification("weekly");
        Intent intent = lastStartedService();
        // Three entries remain: daily, past and stamina, since weekly was deleted and the two
        // stamina strings collapsed into one.
        assertEquals(3, intent.getIntExtra("size", 0));

        // Background importance, so the push thread is allowed to post.
        inFront(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        LocalPushService service = start(intent);
        List<LocalPushData> cached = service.readLocalList();
        // past is gone: an hour late is beyond the minute the service lets a missed one-shot
        // through.
        assertEquals(2, cached.size());
        assertEquals("daily", cached.get(0).mNameString);
        assertTrue(cached.get(0).mPushTime > now && cached.get(0).mPushTime <= now + DAY);
        assertEquals("stamina", cached.get(1).mNameString);

        // The stamina entry is due one second after now and its notification id is its group, 7.
        Notification shown = awaitNotification(7);
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the game's AppActivity.
        assertEquals("org.cocos2dx.lua.AppActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The one-shot entry is dropped from the cache once shown.
        Thread.sleep(200);
        // Only the repeating daily entry is left.
        assertEquals(1, service.readLocalList().size());

        SYNative.deleteAllNotification();
        // Clearing all still starts the service, now with size 0.
        assertEquals(0, lastStartedService().getIntExtra("size", -1));
    }

    @Test
    public void restartWithoutIntentReloadsCacheAndAppInFrontGetsNoNotification() throws Exception {
        double due = System.currentTimeMillis() / 1000.0 + 1;
        // This service only writes the cache file; the restarted one must read it back.
        LocalPushService writer = start(new Intent());
        writer.storeList(new ArrayList<>(Collections.singletonList(new LocalPushData("boss", "世界Boss", 0, due, 9))));

        inFront(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Created but never started with an intent, standing in for a restart where onStartCommand
        // gets null.
        LocalPushService restarted = Robolectric.buildService(LocalPushService.class).create().get();
        services.add(restarted);
        restarted.onStartCommand(null, 0, 1);
        // Waits well past the one-second due time.
        Thread.sleep(2500);
        // Still in front: shown nothing, yet the due one-shot entry is used up.
        assertNull(shadowOf(nm()).getNotification(9));
        // The entry counts as delivered even though nothing was posted.
        assertEquals(0, restarted.readLocalList().size());

        // Three seconds later than the first entry, so it is still ahead of now when the second
        // restart reads it.
        writer.storeList(new ArrayList<>(Collections.singletonList(new LocalPushData("boss", "世界Boss", 0, due + 3, 9))));
        inFront(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        restarted.onStartCommand(null, 0, 2);
        assertEquals("世界Boss", awaitNotification(9).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void destroyAfterRestartWithoutIntentStopsThePushThread() throws Exception {
        LocalPushService writer = start(new Intent());
        writer.storeList(new ArrayList<>(Collections.singletonList(
                new LocalPushData("boss", "世界Boss", 0, System.currentTimeMillis() / 1000.0 + 1.5, 9))));
        inFront(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // Not added to services; destroy below must end its thread on its own.
        ServiceController<LocalPushService> restarted = Robolectric.buildService(LocalPushService.class).create();
        restarted.get().onStartCommand(null, 0, 1);
        restarted.destroy();
        // Twice the 1.5 s due time, so a thread still alive would have posted.
        Thread.sleep(3000);
        assertNull(shadowOf(nm()).getNotification(9));
    }

    @Test
    public void entriesMissedByMoreThanAMinuteRollForwardOrAreDropped() throws Exception {
        // Two minutes late, more than the minute that lets a missed entry still fire.
        double missed = System.currentTimeMillis() / 1000.0 - 120;
        LocalPushService service = start(new Intent());
        service.storeList(new ArrayList<>(List.of(new LocalPushData("daily", "每日", 1, missed, 5),
                new LocalPushData("once", "一次", 0, missed, 6))));
        // A null intent makes this same service reload the list just stored.
        service.onStartCommand(null, 0, 2);
        Thread.sleep(1500);
        List<LocalPushData> cached = service.readLocalList();
        assertEquals(1, cached.size());
        // Worked example: missed + DAY is already ahead of now, so one step of the daily period is
        // enough; the one-shot entry is dropped.
        assertEquals(missed + DAY, cached.get(0).mPushTime, 0.001);
    }

    @Test
    public void settingStringNeedsFourFieldsAndGroupIsOptional() {
        // Only three comma fields, so no service is started at all.
        SYNative.createSettingNotification("name,msg,1");
        assertNull(shadowOf(app).getNextStartedService());
        SYNative.createSettingNotification("name,msg,1,1234");
        LocalPushData data = lastStartedService().getParcelableExtra("data0");
        assertEquals(1, data.mRepeatType);
        assertEquals(1234.0, data.mPushTime, 0);
        // Without a fifth field a group in [0, 100) is picked.
        assertTrue(data.mGroup >= 0 && data.mGroup < 100);
        SYNative.createSettingNotification("name,msg2,2,5678,12");
        data = lastStartedService().getParcelableExtra("data0");
        assertEquals("msg2", data.mMsgString);
        assertEquals(12, data.mGroup);
        // a time past the int range
        SYNative.createSettingNotification("name,msg,2,4102444800");
        assertEquals(4102444800.0, ((LocalPushData) lastStartedService().getParcelableExtra("data0")).mPushTime, 0);
    }

    @Test
    public void cycleTimeStepsPastLimit() {
        LocalPushService service = new LocalPushService();
        // Steps from 1000 by 86400 until passing the limit: 87400 is not above 90000, so a second
        // step gives 173800.
        assertEquals(173800.0, service.getCycleTime(1000, DAY, 90000), 0);
        assertEquals(87400.0, service.getCycleTime(1000, DAY, 87399), 0);
        // A start already past the limit comes back unchanged.
        assertEquals(5000.0, service.getCycleTime(5000, DAY, 4000), 0);
        // A zero period could never pass the limit; the start is returned.
        assertEquals(1000.0, service.getCycleTime(1000, 0, 90000), 0);
    }

    @Test
    public void pushDataParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new LocalPushData("n", "消息", 2, 1234567890.5, 42).writeToParcel(parcel, 0);
        // Rewinds so the read starts at the first written field.
        parcel.setDataPosition(0);
        assertSame(new LocalPushData("n", "消息", 2, 1234567890.5, 42), LocalPushData.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void cacheFileRoundTripAndMissingFile() {
        LocalPushService service = start(new Intent());
        // Deleting the cache file makes readLocalList return null, not an empty list.
        new java.io.File(LocalPushService.getSDCardPath(), LocalPushService.cacheFilePath).delete();
        assertNull(service.readLocalList());
        ArrayList<LocalPushData> list = new ArrayList<>();
        // A fractional time checks that the double survives the file unchanged.
        list.add(new LocalPushData("a", "第一条", 1, 1234567890.25, 3));
        list.add(new LocalPushData("b", "second", 0, 99.0, 4));
        service.storeList(list);
        List<LocalPushData> read = service.readLocalList();
        assertEquals(2, read.size());
        assertSame(list.get(0), read.get(0));
        assertSame(list.get(1), read.get(1));
    }

    /**
     * Compares LocalPushData field by field, since the type is not compared by equals here.
     */
    private static void assertSame(LocalPushData expected, LocalPushData actual) {
        assertEquals(expected.mNameString, actual.mNameString);
        assertEquals(expected.mMsgString, actual.mMsgString);
        assertEquals(expected.mRepeatType, actual.mRepeatType);
        assertEquals(expected.mPushTime, actual.mPushTime, 0);
        assertEquals(expected.mGroup, actual.mGroup);
    }

    private LocalPushService start(Intent intent) {
        // Creates the service and runs one start command with start id 1.
        LocalPushService service = Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Pops queued start intents until none are left; returns the last, or null if there were
        // none.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * Sets one running process named after the app's package with the given importance; the
     * service's front check reads this list.
     */
    private void inFront(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, about five seconds, for the push thread to post.
        for (int i = 0; i < 50 && shadowOf(nm()).getNotification(id) == null; i++) {
            Thread.sleep(100);
        }
        Notification shown = shadowOf(nm()).getNotification(id);
        assertNotNull(shown);
        return shown;
    }
}
