/*
 * Stands in for ShareSDK's WechatMoments platform: its name, given to ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
