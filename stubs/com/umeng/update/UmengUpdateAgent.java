// Stand-in for the Umeng update check: never finds an update, no network.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
