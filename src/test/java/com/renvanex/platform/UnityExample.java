package com.renvanex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.platform.executor.SdkActivity;
import com.renvanex.platform.plugin.PlatformTestSupport;
import com.renvanex.platform.plugin.PluginManager;

import localserver.PluginServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the Unity game's part: starts the platform, signs in, sends a few
 * commands and a plugin call and prints the callbacks. Robolectric runs only through its JUnit
 * runner, so this main drives the runner.
 */
public class UnityExample {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Game.class);
        for (Failure f : r.getFailures()) System.out.println("failure: " + f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
            PluginServer.start(unity);

            PlatformSdkListener print = new PlatformSdkListener() {
                public void onCallBack(int code, String data) {
                    System.out.println("callback " + code + " " + data);
                }
            };
            PlatformSdk.init(unity, print);
            PlatformTestSupport.awaitPluginPass();
            UserInterface ui = UserInterface.getInstance();
            ui.thirdLogin(print);
            runStarted(unity);
            System.out.println("user id " + ui.getUserId());
            ui.callFunction("personal_info");
            ui.callFunction("friend_list", new String[] {"2"});
            ui.callFunction("world_rank", new String[] {"0", "3"});
            ui.callFunction("share_to_group", new String[] {"g3001", "Come and play"});
            PluginManager.callFunction("sharesdk_show_share_qzone",
                    new String[] {"1", "Title", "Text", "", "http://example.com", "Game", "http://example.com"});
            ui.callFunction("logout");
        }

        /** Android would start the activity the platform asked for; under Robolectric it is run here. */
        private static void runStarted(Activity from) {
            Intent next = shadowOf(from).getNextStartedActivity();
            Robolectric.buildActivity(SdkActivity.class, next).setup();
        }
    }
}
