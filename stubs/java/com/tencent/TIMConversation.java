/*
 * Stand-in for the Tencent IM SDK's TIMConversation (not served by any reachable registry).
 * Sending hands the message to the listeners of the group's other members (never to the
 * sender's own) and answers the sender with its own copy, isSelf() true.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, cb);
    }

    public void sendRedPacketMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, cb);
    }

    public void sendLikeMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, cb);
    }

    /** Nothing to do: the service keeps no unread counts. */
    public void setReadMessage(TIMMessage msg) {
    }

    private void send(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        String sender = TIMManager.getInstance().getLoginUser();
        if (sender == null) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, ""));
            return;
        }
        msg.sent(this, TIMFriendshipManager.getInstance().profileOf(sender));
        final TIMMessage received = msg.received();
        // 发送时群里的其他成员
        final List<String> others = new ArrayList<>(TIMGroupManager.getInstance().membersOf(peer));
        others.remove(sender);

        TIMManager.post(() -> cb.onSuccess(msg));
        TIMManager.post(() -> {
            for (TIMMessageListener listener : TIMManager.getInstance().listenersOf(others)) {
                listener.onNewMessages(new ArrayList<>(Collections.singletonList(received)));
            }
        });
    }
}
