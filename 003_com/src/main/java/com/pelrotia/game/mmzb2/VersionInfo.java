/*
 * Static configuration strings: an app key, a URL scheme, a redirect URL and a WeChat app id,
 * inlined as constants.
 */
package com.pelrotia.game.mmzb2;

public class VersionInfo {

    public static final String AppKey = "YOUR_APP_KEY";
    public static final String Scheme = "com.pelrotia.game.mmzb2";
    public static final String RedirectUrl = "http://www.redirect.example";


    public static final String WeChatKey = "YOUR_WECHAT_APP_ID";

}
