/*
 * Starts the app under Robolectric and checks that the application is SdkApplication and that
 * every activity answering the launcher intent in this package comes up without finishing. Exactly
 * two launchers are expected: the dpsg4android game activity and org.cocos2dx.lua's AppActivity.
 * The loop builds each one from the class name the package manager reports.
 */
package com.pelrotia.game.mmzb2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    @SuppressWarnings("unchecked")
    public void applicationAndBothLaunchersStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(ctx instanceof SdkApplication);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // 512 MB of free memory passes the game activity's memory check; a low value such as 39 MB
        // makes it show the MemoryLimit alert instead.
        Dpsg4androidTest.setAvailableMemoryMb(ctx, 512);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(main, 0)) {
            names.add(ri.activityInfo.name);
            // Each name is loaded by reflection from a string, hence the unchecked cast.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
            Activity a = Robolectric.buildActivity(c, new Intent(main).setClass(ctx, c)).setup().get();
            assertFalse(a.isFinishing());
        }
        // dpsg4android puts in its crash uploader for the whole JVM; the other tests run without it
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The count is checked after the loop, so a missing or extra launcher fails here even when
        // every started one passed.
        assertEquals(2, names.size());
        assertTrue(names.contains(dpsg4android.class.getName()));
        assertTrue(names.contains(AppActivity.class.getName()));
    }
}
