/*
 * Stand-in for the Tencent IM SDK's TIMGroupMemberSuccV2 (not served by any reachable registry).
 * One page of group members; the stand-in always returns every member in one page.
 */
package com.tencent;

import java.util.List;

public class TIMGroupMemberSuccV2 {

    private final List<TIMGroupMemberInfo> memberInfoList;

    TIMGroupMemberSuccV2(List<TIMGroupMemberInfo> memberInfoList) {
        this.memberInfoList = memberInfoList;
    }

    public List<TIMGroupMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
