/*
 * Stand-in for the Cocos2d-x helper (org.cocos2dx.lib.Cocos2dxHelper): the engine's writable
 * resource folder, which is the app's files folder here.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static String getRealPath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/";
    }
}
