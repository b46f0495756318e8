// Stand-in for the Umeng analytics service: records nothing, no network.
package com.umeng.analytics;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean open) {
    }
}
