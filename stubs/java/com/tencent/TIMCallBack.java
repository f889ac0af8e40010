/*
 * Stand-in for the Tencent IM SDK's TIMCallBack (not served by any reachable registry).
 * Result of a call that returns nothing; always delivered on the main thread.
 */
package com.tencent;

public interface TIMCallBack {

    void onSuccess();

    void onError(int code, String desc);
}
