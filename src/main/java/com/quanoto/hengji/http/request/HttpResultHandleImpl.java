/*
 * Implements every HttpResultHandle operation as a form-encoded POST to one Api URL, each with its
 * own fixed tag, and all of them go through the private request method. request hands the work to
 * VolleyRequestUtils.requestJSONObjectNormalPost and maps Volley's two outcomes onto the caller's
 * single onSuccess callback. The tag is used to cancel pending requests, so two quick calls to the
 * same method leave only the later one running, while calls to different methods run side by side.
 */
package com.quanoto.hengji.http.request;

import com.android.volley.VolleyError;
import com.quanoto.hengji.http.Api;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>网络请求处理逻辑实现类
 */
public class HttpResultHandleImpl implements HttpResultHandle {

    @Override
    public void login(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.LOGIN_URL, "user_login", params, callback);
    }

    @Override
    public void getRoom(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.ROOM_URL, "get_room", params, callback);
    }

    @Override
    public void getQiNiuToken(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.QINIU_TOKEN_URL, "get_qiniu_token", params, callback);
    }

    @Override
    public void getUser(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.CURRENTUSER_URL, "get_user", params, callback);
    }

    @Override
    public void startLive(Map<String, String> params, RequestCallback<JSONObject> callback) {
        // Starting a live show posts to SEND_DATA_TO_SERVER, the livevideo/start endpoint.
        request(Api.SEND_DATA_TO_SERVER, "start_live", params, callback);
    }

    @Override
    public void enterRoom(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.ENTER_ROOM_TO_SERVER, "enter_room", params, callback);
    }

    @Override
    public void dissolveParade(Map<String, String> params, RequestCallback<JSONObject> callback) {
        // Ends a live show through DISSOLVE_PARADE_TO_SERVER (livevideo/del), a different endpoint
        // from dissolveRoom's livevideo/stop.
        request(Api.DISSOLVE_PARADE_TO_SERVER, "dissolve_parade", params, callback);
    }

    @Override
    public void getRoomNumber(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.ROOM_NUM, "room_number", params, callback);
    }

    @Override
    public void sendHeart(Map<String, String> params, RequestCallback<JSONObject> callback) {
        // Every heartbeat shares the send_heart tag, so a new heartbeat cancels one still waiting
        // for its reply.
        request(Api.SEND_HEART_CLICK, "send_heart", params, callback);
    }

    @Override
    public void queryLive(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.QUERY_LIVE_URL, "query_live", params, callback);
    }

    @Override
    public void queryUserLive(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.QUERY_USER_LIVE_URL, "query_user_live", params, callback);
    }

    @Override
    public void sendFlower(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.SEND_FLOWER, "send_flower", params, callback);
    }

    @Override
    public void leaveRoom(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.LEAVE_ROOM, "leave_room", params, callback);
    }

    @Override
    public void getMemberInfo(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.GET_MEMBER_INFO, "member_info", params, callback);
    }

    @Override
    public void getContribution(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.CONTRIBUTION_URL, "get_contribution", params, callback);
    }

    @Override
    public void getVideos(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.VIDEOS_URL, "get_videos", params, callback);
    }

    @Override
    public void dissolveRoom(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.DISSOLVE_ROOM_TO_SERVER, "dissolve_room", params, callback);
    }

    @Override
    public void getUserFollowing(Map<String, String> params, RequestCallback<JSONObject> callback) {
        // Following maps to FOLLOWER_LIST_URL (user/follows), and followers, below, maps to
        // FANS_LIST_URL (user/fans).
        request(Api.FOLLOWER_LIST_URL, "user_following", params, callback);
    }

    @Override
    public void getUserFollowers(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.FANS_LIST_URL, "user_followers", params, callback);
    }

    @Override
    public void followUser(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.FOLLOW_URL, "follow_user", params, callback);
    }

    @Override
    public void unFollowUser(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.UNFOLLOW_URL, "unfollow_user", params, callback);
    }

    @Override
    public void applyCreate(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.APPLY_CREATE, "apply_create", params, callback);
    }

    @Override
    public void getApplyInfo(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.APPLY_CREATE_INFO, "apply_info", params, callback);
    }

    @Override
    public void getOrders(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.ORDER_LIST_URL, "get_orders", params, callback);
    }

    @Override
    public void rechargeDiamond(Map<String, String> params, RequestCallback<JSONObject> callback) {
        request(Api.RECHARGE_URL, "recharge", params, callback);
    }

    /**
     * headers is passed as null, so VolleyRequestUtils creates the map and adds only the
     * access-token header, and a null params becomes an empty map. callback must be non-null
     * because both branches call it.
     */
    private void request(String url, String tag, Map<String, String> params, final RequestCallback<JSONObject> callback) {
        VolleyRequestUtils.requestJSONObjectNormalPost(url, tag, null, params, new VolleyResponse<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The parsed server body is passed on unchanged, so the caller checks any status
                // code inside it; Volley delivers it on the main thread.
                callback.onSuccess(result);
            }

            // A cancelled request reaches neither branch, so a call superseded by the same tag
            // gets no callback at all.
            @Override
            public void onError(VolleyError error) {
                // 网络、服务器或解析出错时也回调：没有code的结果走调用方的JSON出错分支
                callback.onSuccess(new JSONObject());
            }
        });
    }
}
