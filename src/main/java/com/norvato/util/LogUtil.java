/*
 * Thin wrappers over android.util.Log: the one-argument d logs under the fixed tag "LogUtil", and
 * the others pass the caller's tag through.
 */
package com.norvato.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
