// Stand-in for a ShareSDK platform's stored sign-in: the local identity showUser set, no network.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String userName;
    String userIcon;
    String userGender;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    // "m" or "w"
    public String getUserGender() {
        return userGender;
    }

    public String getToken() {
        return token;
    }
}
