/*
 * Stand-in for the Tencent IM SDK's TIMMessageListener (not served by any reachable registry).
 * Gets the messages that other members send to the groups the listener's owner has joined.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
