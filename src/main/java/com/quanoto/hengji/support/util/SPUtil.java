/*
 * Reads and writes string and boolean values in the private preferences file named config, going
 * through App.mContext on each call.
 */
package com.quanoto.hengji.support.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanoto.hengji.global.App;

/**
 * SharedPreferences存储工具
 */
public class SPUtil {

    private static final String FILE_NAME = "config";

    private static SharedPreferences sp() {
        return App.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not null.
        return sp().getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
