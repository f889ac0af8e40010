/*
 * Stand-in for the Tencent IM SDK's TIMFriendshipManager (not served by any reachable registry).
 * Part of the in-memory IM service: the nickname and avatar URL each user set for itself.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, String> nickNames = new HashMap<>();
    private final Map<String, String> faceUrls = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Sets the logged-in user's nickname. */
    public void setNickName(String nickName, TIMCallBack cb) {
        nickNames.put(TIMManager.getInstance().getLoginUser(), nickName);
        TIMManager.post(cb::onSuccess);
    }

    /** Sets the logged-in user's avatar URL. */
    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        faceUrls.put(TIMManager.getInstance().getLoginUser(), faceUrl);
        TIMManager.post(cb::onSuccess);
    }

    /** One profile per id, in order. */
    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<TIMUserProfile> profiles = new ArrayList<>();
        for (String identifier : identifiers) {
            profiles.add(profileOf(identifier));
        }
        TIMManager.post(() -> cb.onSuccess(profiles));
    }

    TIMUserProfile profileOf(String identifier) {
        String nickName = nickNames.get(identifier);
        String faceUrl = faceUrls.get(identifier);
        return new TIMUserProfile(identifier, nickName == null ? "" : nickName, faceUrl == null ? "" : faceUrl);
    }
}
