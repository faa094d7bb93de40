package org.cocos2dx.lua;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Test helper: starts the Lua game's activity and reads what reached the Lua bridge. */
public final class LuaGame {
    private LuaGame() {
    }

    public static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Lets the game thread run what was posted to it (twice: a posted call may post again), then returns what the Lua
     * bridge logged for the given function ids (calls and releases); other ids, such as a collected manager's release of
     * its listener, are left out.
     */
    public static List<String> luaCalls(int... functionIds) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(latch::countDown);
            assertTrue(latch.await(5, SECONDS));
        }
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            for (int id : functionIds) {
                if (item.msg.equals("release " + id) || item.msg.startsWith("call " + id + " ")) {
                    calls.add(item.msg);
                }
            }
        }
        return calls;
    }
}
