/*
 * One text check in which a string of spaces, such as " ", still counts as valid.
 */
package com.quanoto.hengji.support.util;

import android.text.TextUtils;

/**
 * 文本工具
 */
public class TextUtil {

    /**
     * 文本是否可用（非null、非空）
     */
    public static boolean isValidate(String s) {
        return !TextUtils.isEmpty(s);
    }
}
