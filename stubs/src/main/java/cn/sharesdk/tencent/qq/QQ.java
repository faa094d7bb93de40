/*
 * Stands in for ShareSDK's QQ platform: its name, given to ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
