/*
 * Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), written from its caller
 * com.support.download.Update. UnitySendMessage hands a message to a method of a Unity script object;
 * here it logs the three values, which is what the Unity script would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + methodName + " " + message);
	}
}
