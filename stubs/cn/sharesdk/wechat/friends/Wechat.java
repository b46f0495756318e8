// Stand-in for the ShareSDK Wechat platform: only its name, for ShareSDK.getPlatform; no network.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
