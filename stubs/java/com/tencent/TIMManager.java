/*
 * Stand-in for the Tencent IM SDK's TIMManager (not served by any reachable registry).
 * Part of an in-memory IM service inside the process: it holds the logged-in identifier and the
 * message listeners. Each listener belongs to the identifier that was logged in when it was added,
 * so a second member is simulated by logging in as that account before joining and adding its
 * listener. Every callback of the service is posted to the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    /** Error code of the calls that need a logged-in user when nobody has logged in. */
    static final int ERR_NOT_LOGGED_IN = 1;

    private static final TIMManager instance = new TIMManager();

    private Context context;
    private long friendshipSettings;
    private String loginUser;
    // 监听器 -> 添加它时登录的用户
    private final Map<TIMMessageListener, String> listeners = new LinkedHashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initFriendshipSettings(long flags, Object customFields) {
        this.friendshipSettings = flags;
    }

    /**
     * The app id and user sig are not checked (there is no IM server to issue them). Logging in
     * again, as the same or another account, replaces the logged-in identifier.
     */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
        loginUser = user.getIdentifier();
        post(cb::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.put(listener, loginUser);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The listeners added by any of the given users, in the order they were added. */
    List<TIMMessageListener> listenersOf(Collection<String> users) {
        List<TIMMessageListener> result = new ArrayList<>();
        for (Map.Entry<TIMMessageListener, String> entry : listeners.entrySet()) {
            if (users.contains(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /** Runs the callback later on the main thread, as a reply from the IM service would come. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
