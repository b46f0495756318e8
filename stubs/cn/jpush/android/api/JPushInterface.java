// Stand-in for the JPush push service: registers nothing and receives no pushes, no network;
// it only remembers whether push was stopped.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    // The broadcast sent when the user opens a push notification.
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static boolean stopped;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
