/*
 * Stands in for ShareSDK's entry point (a social share service: a plain stand-in): initSDK, and
 * getPlatform, which gives the share platform of a known name (QQ, QZone, Wechat, WechatMoments),
 * or null for any other name. Logged with tag ShareSDK.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {

    private static final List<String> PLATFORMS = Arrays.asList(QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME);

    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK " + context.getPackageName());
    }

    public static Platform getPlatform(String name) {
        Log.i("ShareSDK", "getPlatform " + name);
        return PLATFORMS.contains(name) ? new Platform(name) : null;
    }
}
