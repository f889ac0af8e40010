/*
 * Stand-in for the Tencent IM SDK's TIMGroupDetailInfo (not served by any reachable registry).
 */
package com.tencent;

public class TIMGroupDetailInfo {

    private final long memberNum;

    TIMGroupDetailInfo(long memberNum) {
        this.memberNum = memberNum;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
