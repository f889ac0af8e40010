/*
 * Stand-in for the Tencent IM SDK's TIMValueCallBack (not served by any reachable registry).
 * Result of a call that returns a value; always delivered on the main thread.
 */
package com.tencent;

public interface TIMValueCallBack<T> {

    void onSuccess(T t);

    void onError(int code, String desc);
}
