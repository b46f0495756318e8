// Stand-in for the ShareSDK one-key share themes; the stand-in share has one look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
