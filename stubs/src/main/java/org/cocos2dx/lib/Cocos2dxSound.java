/*
 * Stand-in for the Cocos2d-x sound player (org.cocos2dx.lib.Cocos2dxSound): only the device flag
 * that the game sets.
 */
package org.cocos2dx.lib;

public class Cocos2dxSound {
    public static boolean isCoolPad = false;
}
