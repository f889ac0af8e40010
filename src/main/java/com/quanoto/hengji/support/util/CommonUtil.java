/*
 * Static helpers for time formatting, elapsed seconds since a timestamp, MD5 hex, main-thread
 * posting, showing the keyboard and reading dimensions. runOnUIThread and getDimens read
 * App.mHandler and App.mContext, so App must have set them before those two are called.
 */
package com.quanoto.hengji.support.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanoto.hengji.global.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 秒数格式化为 hh:mm:ss
     */
    public static String formatSecond(long seconds) {
        // Hours are not capped at 24: 90061 s gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 从开始时间（yyyy-MM-dd HH:mm:ss）到现在经过的秒数
     */
    public static long formatDate(String date) {
        try {
            // Parsed in the device's default time zone. A future date gives a negative count, and
            // an unparseable string gives 0.
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
            return (System.currentTimeMillis() - start) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 32位小写md5
     */
    public static String md5(String s) {
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255, so -1 prints as ff rather than a
                // negative value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always provided by the platform, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * 在主线程执行
     */
    public static void runOnUIThread(Runnable r) {
        App.mHandler.post(r);
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftKeyboard(View v) {
        // Focus comes first because showSoftInput acts on the focused view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 取dimen资源的像素值
     */
    public static int getDimens(int dimenResId) {
        return App.mContext.getResources().getDimensionPixelSize(dimenResId);
    }
}
