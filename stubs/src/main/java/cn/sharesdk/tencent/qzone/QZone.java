/*
 * Stands in for ShareSDK's QZone platform: its name, given to ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
