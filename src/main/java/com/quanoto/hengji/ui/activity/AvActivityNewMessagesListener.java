/*
 * Receives new messages from the TIM messaging library and hands the list to
 * AvActivity.forwardNewMessages, returning that method's result to the library. Each listener is
 * created per activity through create, so the activity stays reachable while the listener is
 * registered.
 */
package com.quanoto.hengji.ui.activity;

import com.tencent.TIMMessageListener;

import java.util.List;

final class AvActivityNewMessagesListener implements TIMMessageListener {
    private final AvActivity activity;

    private AvActivityNewMessagesListener(AvActivity avActivity) {
        this.activity = avActivity;
    }

    private static TIMMessageListener newInstance(AvActivity avActivity) {
        return new AvActivityNewMessagesListener(avActivity);
    }

    public static TIMMessageListener create(AvActivity avActivity) {
        return new AvActivityNewMessagesListener(avActivity);
    }

    @Override // com.tencent.TIMMessageListener
    public boolean onNewMessages(List list) {
        return this.activity.forwardNewMessages(list);
    }
}
