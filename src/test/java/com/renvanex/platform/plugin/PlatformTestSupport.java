package com.renvanex.platform.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;

import java.lang.reflect.Field;
import java.util.Map;

import localserver.PluginServer;

/** Test helper: starts the platform as the game does, with the plugin server up, and waits for the plugin pass. */
public final class PlatformTestSupport {

    public static void startPlatform(Activity activity, PlatformSdkListener listener) throws Exception {
        resetPluginManager();
        PluginServer.start(activity);
        PlatformSdk.init(activity, listener);
        awaitPluginPass();
    }

    /** Runs the main looper until PluginManager's status pass has ended. */
    public static void awaitPluginPass() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!PluginManager.initializing) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("plugin status pass did not end");
    }

    /** Forgets the plugins found, as in a new process. */
    public static void resetPluginManager() throws Exception {
        PluginManager.initializing = false;
        Field initialized = PluginManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Field plugins = PluginManager.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<?, ?>) plugins.get(null)).clear();
    }
}
