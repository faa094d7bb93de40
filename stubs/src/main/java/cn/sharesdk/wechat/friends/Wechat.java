/*
 * Stands in for ShareSDK's Wechat platform: its name, given to ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
