/*
 * Small Android helpers for dp-to-pixel conversion, the network check and file extensions.
 */
package com.norvato.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Util {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no network is active this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 文件后缀名 without the dot, "" when the name has none.
     */
    public static String getExtName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The text after the last dot: "a.tar.gz" gives "gz", ".hidden" gives "hidden" and "a."
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
