/*
 * Stand-in for the JPush Android client (not served by any reachable registry).
 * No push server is reached: init and setDebugMode only keep their settings. Custom messages
 * reach the app as the client delivers them: a broadcast with ACTION_MESSAGE_RECEIVED and the
 * message text in EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean debugMode;
    private static Context appContext;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
