/*
 * Robolectric tests for SYNative's static bridge, run against the AppActivity that LuaGame.start
 * returns. They cover device and memory info, display sizes and their clamping, channel values
 * from package info and meta-data, clipboard reads, system settings screens, the movie overlay and
 * last known location. Callbacks into Lua are checked through LuaGame.luaCalls, which lists "call
 * <id> <arg>" and "release <id>" entries for the handler ids asked. The main looper is idled after
 * calls that post UI work, before any view is inspected.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SYNativeTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = LuaGame.start();
    }

    // Job 17: device information for the Lua script.
    @Test
    public void deviceInfo() throws Exception {
        // Three comma-separated numbers with two decimals; the short form always ends in 0.00
        // while the full form carries a third value.
        assertTrue(SYNative.getMemoryInfo().matches("\\d+\\.\\d\\d,\\d+\\.\\d\\d,0\\.00"));
        assertTrue(SYNative.getFullMemoryInfo().matches("\\d+\\.\\d\\d,\\d+\\.\\d\\d,\\d+\\.\\d\\d"));
        // A sticky battery broadcast with level 57 and status 2 is what getBatteryInfo reads back
        // as "level,status".
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("status", 2));
        assertEquals("57,2", SYNative.getBatteryInfo());
        assertNotNull(SYNative.getSDCardPath());
        assertEquals(android.os.Build.VERSION.RELEASE, SYNative.getSystemVer());
        assertEquals(android.os.Build.MODEL, SYNative.getDeviceName());
        // The test package's versionName is "1.0".
        assertEquals("1.0", SYNative.getAppChannelInfo("versionName", "none"));
        assertEquals(0, SYNative.checkPerMission(0));
        SYNative.setDeviceFullScrene();
        // setDeviceFullScrene posts to the UI thread, so the flag is only set after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Navigation is hidden exactly when a navigation bar is reported as "1".
        assertEquals("1".equals(SYNative.hasDeviceNavigationBar()),
                (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), SYNative.getDefaultDisplayWidth());
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), SYNative.getDefaultDisplayHeight());

        // Arguments as the asserts read them: keyboard 300, navigation 100, status 40, height 720,
        // width 1280.
        SYNative.setDisplayPixConfig(300, 100, 40, 720, 1280);
        assertEquals(1280, SYNative.getDisplayWidthPix());
        assertEquals(720, SYNative.getDisplayHeightPix());
        assertEquals(40, SYNative.getStatusHeight());
        // With a navigation bar the keyboard height loses the navigation height: 300 - 100 = 200.
        assertEquals("1".equals(SYNative.hasDeviceNavigationBar()) ? 200 : 300, SYNative.getSysKeyboardHeight());

        // Handler 41 is called with an empty argument when the activity gets onLowMemory.
        SYNative.startListenMemoryWarning(41);
        activity.onLowMemory();
        SYNative.initKeyBoardCallBack(42);
        SYNative.KeyBoardStateChange(1);
        // Only entries for handlers 41 and 42 are returned; 42 receives the keyboard state 1.
        List<String> calls = LuaGame.luaCalls(41, 42);
        assertTrue(calls.contains("call 41 "));
        assertTrue(calls.contains("call 42 1"));
    }

    @Test
    public void displayPixConfigClampsNegativesAndKeepsSizeForNonPositive() {
        SYNative.setDisplayPixConfig(10, 20, 30, 480, 800);
        // Negative heights clamp to 0, while a zero or negative screen size leaves the earlier 480
        // x 800 in place.
        SYNative.setDisplayPixConfig(-1, -2, -3, 0, -5);
        assertEquals(0, SYNative.getNaviHeight());
        assertEquals(0, SYNative.getStatusHeight());
        assertEquals(0, SYNative.getSysKeyboardHeight());
        assertEquals(480, SYNative.getDisplayHeightPix());
        assertEquals(800, SYNative.getDisplayWidthPix());
    }

    @Test
    public void appChannelInfoFallsBackToMetaDataThenDefault() {
        // versionCode comes from the package info itself.
        assertEquals("1", SYNative.getAppChannelInfo("versionCode", "none"));
        // No meta-data block at all: the default.
        assertEquals("none", SYNative.getAppChannelInfo("channel", "none"));
        // The shadow's internal copy is changed in place, so SYNative sees the new meta-data on
        // its next lookup.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // Stored as an int, yet returned as the string "1007".
        info.applicationInfo.metaData.putInt("channel", 1007);
        // With versionName null the lookup falls through to the meta-data value of the same key.
        info.versionName = null;
        info.applicationInfo.metaData.putString("versionName", "meta");
        assertEquals("1007", SYNative.getAppChannelInfo("channel", "none"));
        assertEquals("meta", SYNative.getAppChannelInfo("versionName", "none"));
        // A key in neither place gives the default.
        assertEquals("none", SYNative.getAppChannelInfo("other", "none"));
    }

    // Job 18: the clipboard both ways; the read reaches Lua once and is released.
    @Test
    public void clipboardCopyAndRead() throws Exception {
        SYNative.copyToPasteboard("你好世界abc");
        // The call returns "" straight away; the text reaches handler 51, which is then released.
        assertEquals("", SYNative.getPasteboardText(100, 51));
        assertEquals(Arrays.asList("call 51 你好世界abc", "release 51"), LuaGame.luaCalls(51));
    }

    @Test
    public void clipboardReadIsCutToMaxAndEmptyGivesEmptyString() throws Exception {
        SYNative.copyToPasteboard("你好世界abc");
        // A maximum of 4 keeps the first four characters.
        SYNative.getPasteboardText(4, 52);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // An empty clipboard still calls the handler, with an empty argument.
        SYNative.getPasteboardText(4, 53);
        assertEquals(Arrays.asList("call 52 你好世界", "release 52", "call 53 ", "release 53"), LuaGame.luaCalls(52, 53));
    }

    // Job 19: system screens.
    @Test
    public void opensSystemScreens() {
        // For this class name the started component's package comes out as com.android.settings.
        SYNative.openSystenView("com.android.settings.WifiSettings");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings", view.getComponent().getPackageName());
        assertEquals("com.android.settings.WifiSettings", view.getComponent().getClassName());
        SYNative.openAppManager();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manager.getAction());
        // The app-details screen for the game's own package, addressed by a package: URI.
        assertEquals("package:" + activity.getPackageName(), manager.getData().toString());
    }

    // Job 20: the movie layer over the game; skipping reports false and removes it.
    @Test
    public void movieShowsFullScreenAndSkipEndsIt() throws Exception {
        assertEquals("1", SYNative.canPlayCG());
        // Path, handler 31 and a skip flag of 1, which shows the skip TextView.
        SYNative.playMovie("cg/opening.mp4", 31, 1);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = find(activity.getWindow().getDecorView(), SurfaceView.class);
        TextView skip = find(activity.getWindow().getDecorView(), TextView.class);
        assertTrue(surface.getKeepScreenOn());
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The surface's container fills its parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) surface.getParent()).getLayoutParams().width);
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.getWindow().getDecorView(), SurfaceView.class));
        // A skip reports false to handler 31 and then releases it.
        assertEquals(Arrays.asList("call 31  return { false }", "release 31"), LuaGame.luaCalls(31));
    }

    @Test
    public void movieWithoutSkipReportsFailureAndCompletion() throws Exception {
        // Skip flag 0 hides the skip view.
        SYNative.playMovie("cg/missing.mp4", 32, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = find(activity.getWindow().getDecorView(), SurfaceView.class);
        assertEquals(View.GONE, find(activity.getWindow().getDecorView(), TextView.class).getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // The surface callback object kept on the SYNative instance is the one registered on the
        // holder.
        assertTrue(holder.getCallbacks().contains(SYNative.getInstance().svcb));
        // The asset is missing, so the surface's player cannot open it.
        SYNative.getInstance().svcb.surfaceCreated(holder);
        // A failed open removes the surface, reported as false to handler 32.
        assertNull(find(activity.getWindow().getDecorView(), SurfaceView.class));

        SYNative.playMovie("cg/opening.mp4", 33, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The completion listener is called directly; a finished movie reports true to handler 33.
        SYNative.getInstance().cl.onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(activity.getWindow().getDecorView(), SurfaceView.class));
        assertEquals(Arrays.asList("call 32  return { false }", "release 32", "call 33  return { true }", "release 33"),
                LuaGame.luaCalls(32, 33));
    }

    // Job 21: the last fix of the best enabled provider.
    @Test
    public void locationOfBestProviderOrZero() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // With every provider disabled the answer is "0".
        assertEquals("0", SYNative.getLocation());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An enabled provider with no last fix still gives "0".
        assertEquals("0", SYNative.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.5);
        fix.setLongitude(116.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Latitude and longitude joined by a comma.
        assertEquals("39.5,116.25", SYNative.getLocation());
    }

    /**
     * Depth-first search of the view tree; returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
