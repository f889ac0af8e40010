/*
 * Stand-in for the Tencent IM SDK's TIMGroupManager (not served by any reachable registry).
 * Part of the in-memory IM service: groups and their members, by identifier. Membership changes
 * at once, so a join or leave notice sent afterwards always finds the new member list.
 * A group id that was not created here (one the server stored earlier) is an empty group that
 * members can join.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    // 群ID -> 成员（按加入顺序）
    private final Map<String, Set<String>> groups = new HashMap<>();
    // 群ID/成员/字段 -> 成员自定义信息
    private final Map<String, byte[]> memberCustomInfo = new HashMap<>();
    private int lastGroupNum = 0;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Makes a new group id, with the logged-in user as its first member. */
    public void createAVChatroomGroup(String groupName, final TIMValueCallBack<String> cb) {
        String creator = TIMManager.getInstance().getLoginUser();
        if (creator == null) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, ""));
            return;
        }
        String id;
        do {
            id = "@AVChatRoom#" + (++lastGroupNum);
        } while (groups.containsKey(id));
        final String groupId = id;
        membersOf(groupId).add(creator);
        TIMManager.post(() -> cb.onSuccess(groupId));
    }

    /** A chat room needs no approval: the logged-in user is a member at once. */
    public void applyJoinGroup(String groupId, String reason, final TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, ""));
            return;
        }
        membersOf(groupId).add(user);
        TIMManager.post(cb::onSuccess);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        membersOf(groupId).remove(TIMManager.getInstance().getLoginUser());
        TIMManager.post(cb::onSuccess);
    }

    /** One entry per id, in order, with the current member count. */
    public void getGroupDetailInfo(List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        final List<TIMGroupDetailInfo> infos = new ArrayList<>();
        for (String groupId : groupIds) {
            infos.add(new TIMGroupDetailInfo(membersOf(groupId).size()));
        }
        TIMManager.post(() -> cb.onSuccess(infos));
    }

    /** Every member in one page, whatever the flags, filter and start. */
    public void getGroupMembersV2(String groupId, long flags, Object custom, long nextSeq,
                                  final TIMValueCallBack<TIMGroupMemberSuccV2> cb) {
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String user : membersOf(groupId)) {
            members.add(new TIMGroupMemberInfo(user));
        }
        final TIMGroupMemberSuccV2 result = new TIMGroupMemberSuccV2(members);
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void modifyGroupMemberInfoSetCustomInfo(String groupId, String identifier, String key, byte[] value,
                                                   TIMCallBack cb) {
        memberCustomInfo.put(groupId + "/" + identifier + "/" + key, value);
        TIMManager.post(cb::onSuccess);
    }

    Set<String> membersOf(String groupId) {
        Set<String> members = groups.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<>();
            groups.put(groupId, members);
        }
        return members;
    }
}
