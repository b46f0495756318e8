// Stand-in for a ShareSDK sign-in platform: showUser answers the listener at once, on the
// calling thread, with a local identity of this platform; no network.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean valid;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return valid;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    // The identity is stable per platform, e.g. "qzone-local-user" for QZone.
    public void showUser(String account) {
        String id = name.toLowerCase() + "-local-user";
        db.userId = id;
        db.userName = name + "用户";
        db.userIcon = "";
        db.userGender = "m";
        db.token = id + "-token";
        valid = true;

        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", db.userName);
        res.put("gender", "男");
        res.put("city", "");
        res.put("province", "");
        res.put("figureurl_qq_2", db.userIcon);
        res.put("openid", id);
        res.put("unionid", id);
        // 8: the "user info" action
        listener.onComplete(this, 8, res);
    }

    public void removeAccount() {
        db = new PlatformDb();
        valid = false;
    }
}
