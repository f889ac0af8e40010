/*
 * Stand-in for the Tencent IM SDK's TIMElemType (not served by any reachable registry).
 */
package com.tencent;

public enum TIMElemType {
    Text,
    Custom
}
