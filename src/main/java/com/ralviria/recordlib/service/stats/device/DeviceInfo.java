/*
 * Joins manufacturer, model and Android release from Build into one space-separated line.
 */
package com.ralviria.recordlib.service.stats.device;

import android.os.Build;

/**
 * 给推流统计用的设备描述.
 */
public class DeviceInfo {

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
