/*
 * Stand-in for the Tencent IM SDK's TIMConversationType (not served by any reachable registry).
 */
package com.tencent;

public enum TIMConversationType {
    Group
}
