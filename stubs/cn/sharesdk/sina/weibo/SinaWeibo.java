// Stand-in for the ShareSDK SinaWeibo platform: only its name, for ShareSDK.getPlatform; no network.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
