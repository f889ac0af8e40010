/*
 * Stand-in for Bugly's crash reporter (not served by any reachable registry).
 * It reports nothing: initCrashReport only remembers that it was called.
 */
package com.tencent.bugly.imsdk.crashreport;

import android.content.Context;

public class CrashReport {

    private static boolean initialized;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        initialized = true;
    }
}
