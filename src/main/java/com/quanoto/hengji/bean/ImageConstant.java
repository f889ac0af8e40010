/*
 * Keeps one process-wide Uri in a static field, shared by every caller.
 */
package com.quanoto.hengji.bean;

import android.net.Uri;

/**
 * 拍照时图片保存的位置
 */
public class ImageConstant {
    public static Uri imageUri;
}
