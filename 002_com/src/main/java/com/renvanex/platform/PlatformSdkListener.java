/*
 * The game's callback: every platform and plugin result reaches the game as an action code and an
 * optional string (JSON or plain text).
 */
package com.renvanex.platform;

public interface PlatformSdkListener {

    void onCallBack(int code, String data);
}
