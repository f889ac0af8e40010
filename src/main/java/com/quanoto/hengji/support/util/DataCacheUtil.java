/*
 * Measures the total bytes under a directory tree and empties the app's cache directories. Both
 * walk the tree recursively, and a null or missing directory counts as size 0 or is skipped.
 */
package com.quanoto.hengji.support.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理
 */
public class DataCacheUtil {

    /**
     * 目录总大小，如 "0K"、"1.2M"
     */
    public static String getCacheSize(File dir) throws Exception {
        long size = getFolderSize(dir);
        // Below 1 MiB the size is whole kilobytes, rounded down, so 1500 bytes gives "1K". From
        // 1048576 bytes up it is megabytes to one decimal, so 1572864 gives "1.5M".
        if (size < 1024 * 1024) {
            return size / 1024 + "K";
        }
        return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
    }

    /**
     * 清除外部缓存；设置页量的是内部缓存目录，所以一并清除
     */
    public static void cleanExternalCache(Context ctx) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(ctx.getExternalCacheDir());
        }
        // The internal cache is cleared even when external storage is not mounted.
        deleteContents(ctx.getCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            deleteContents(child);
            // Children are emptied before deleting, because File.delete fails on a non-empty
            // directory. The top directory itself is kept.
            child.delete();
        }
    }
}
