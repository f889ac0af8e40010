/*
 * Stand-in for the JPush Android client (not served by any reachable registry).
 * No push server is reached: init and setDebugMode only keep their settings.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean debugMode;
    private static Context appContext;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
