/*
 * Stand-in for the Tencent IM SDK's TIMElem (not served by any reachable registry).
 * One part of a message: text or custom data.
 */
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
