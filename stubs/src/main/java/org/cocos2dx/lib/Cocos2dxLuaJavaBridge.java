/*
 * Stand-in for the Cocos2d-x Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge). The Lua engine is
 * not rebuilt: each call is logged under this class's name, which is what the Lua script would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
