/*
 * Stand-in for the Tencent IM SDK's TIMMessage (not served by any reachable registry).
 * A list of elements; once sent it also carries its conversation, sender profile and time.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    // 状态：1 未发送，2 已发送（收到的消息也是 2）
    private int status = 1;
    private final List<TIMElem> elems = new ArrayList<>();
    private boolean self;
    private long timestamp;
    private TIMConversation conversation;
    private TIMUserProfile senderProfile;

    /** Returns 0 when the element was added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    /** True on the sender's own message, false on the copies the other members receive. */
    public boolean isSelf() {
        return self;
    }

    /** Seconds since 1970 at sending. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public int status() {
        return status;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    /** Marks this message as sent by the given user in the given conversation. */
    void sent(TIMConversation conversation, TIMUserProfile sender) {
        this.conversation = conversation;
        this.senderProfile = sender;
        this.self = true;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.status = 2;
    }

    /** The copy of a sent message that the other members of the group receive. */
    TIMMessage received() {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(elems);
        copy.conversation = new TIMConversation(conversation.getType(), conversation.getPeer());
        copy.senderProfile = senderProfile;
        copy.timestamp = timestamp;
        copy.status = status;
        return copy;
    }
}
