// Stand-in for the ShareSDK QZone platform: only its name, for ShareSDK.getPlatform; no network.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
