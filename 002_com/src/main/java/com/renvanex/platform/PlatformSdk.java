/*
 * The platform's start and settings. The process start (the Application) calls
 * onApplicationCreate: the settings are read from the properties file in the app's assets and the
 * Yixin API object is made. The game calls init once from its activity with its listener:
 * UserExecutor becomes the UserInterface (through PlatformExecutor) and the plugins are found and
 * checked. getPropertie reads a setting ("momo_app_id", "momo_rd_url", "scheme",
 * "plugin_server_url", "yx_game_id"); runOnUiThread runs a task on the main thread.
 */
package com.renvanex.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvanex.platform.executor.PlatformExecutor;
import com.renvanex.platform.plugin.PluginManager;
import com.renvanex.platform.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PlatformSdk {

    private static final String TAG = "PlatformSdk";
    /** The settings file in the app's assets. */
    public static final String PROPERTIES_FILE = "platform.properties";

    private static Properties properties;

    public static void init(Activity activity, PlatformSdkListener listener) {
        PlatformExecutor.getInstance().init(activity, listener);
        PluginManager.init(activity);
    }

    public static void onApplicationCreate(Context context) {
        loadProperties(context);
        PlatformExecutor.getInstance().createYXApi(context);
    }

    /**
     * Returns the setting, or null when it is missing or the settings are not loaded yet.
     */
    public static String getPropertie(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void loadProperties(Context context) {
        Properties loaded = new Properties();
        try {
            InputStream in = context.getAssets().open(PROPERTIES_FILE);
            try {
                loaded.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DebugLog.log(TAG, "cannot read " + PROPERTIES_FILE + ": " + e);
        }
        properties = loaded;
    }
}
