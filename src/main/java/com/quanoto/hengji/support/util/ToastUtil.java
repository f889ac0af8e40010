/*
 * Shows a short toast with the application context; call it on the main thread.
 */
package com.quanoto.hengji.support.util;

import android.widget.Toast;

import com.quanoto.hengji.global.App;

/**
 * Toast工具
 */
public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(App.mContext, text, Toast.LENGTH_SHORT).show();
    }
}
