/*
 * Stand-in for the Tencent IM SDK's TIMManager (not served by any reachable registry).
 */
package com.tencent;

import android.content.Context;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private Context context;
    private long friendshipSettings;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initFriendshipSettings(long flags, Object customFields) {
        this.friendshipSettings = flags;
    }
}
