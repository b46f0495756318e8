package com.norvato.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存工具: size and clearing of the app's cache folders. Preferences and databases stay.
 */
public class CacheUtil {

    /**
     * Size of everything under dir as text, e.g. "0.0B", "12.3KB", "1.2MB".
     */
    public static String getCacheSize(File dir) {
        double size = getFolderSize(dir);
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * Deletes the contents of the internal and external cache folders.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
