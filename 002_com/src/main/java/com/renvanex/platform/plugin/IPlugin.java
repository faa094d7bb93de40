/*
 * A plugin the platform finds in the app's code: PluginManager creates one instance, calls init
 * when the plugin server has it enabled, and passes on the game's sign-in and lifecycle events.
 */
package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;

public interface IPlugin {

    void init(Context context);

    void onLogined();

    void onResume();

    void onPause();

    void onStop();

    void onRelease();

    void onNewIntent(Intent intent);

    void onStart();
}
