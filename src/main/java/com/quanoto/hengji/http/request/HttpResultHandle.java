package com.quanoto.hengji.http.request;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>网络请求处理逻辑接口
 */
public interface HttpResultHandle {
    /**
     * 用户登录
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void login(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取房间
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getRoom(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取七牛上传token
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getQiNiuToken(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取用户信息
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getUser(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 开始视频直播
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void startLive(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 进入房间
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void enterRoom(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 主播结束直播
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void dissolveParade(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取房间号
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getRoomNumber(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 发送心跳
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void sendHeart(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取直播内容
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void queryLive(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取用户直播
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void queryUserLive(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 送花
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void sendFlower(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 离开房间
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void leaveRoom(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取用户信息
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getMemberInfo(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取贡献值
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getContribution(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 视频列表
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getVideos(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 解散房间
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void dissolveRoom(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 查询用户关注列表
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getUserFollowing(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 查询用户粉丝列表
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getUserFollowers(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 关注用户
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void followUser(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 取消对用户的关注
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void unFollowUser(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 申请主播创建
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void applyCreate(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取主播状态信息
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getApplyInfo(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 获取订单列表
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void getOrders(Map<String, String> params, RequestCallback<JSONObject> callback);

    /**
     * 充值
     *
     * @param params   请求的参数
     * @param callback 网络请求完成回调接口
     */
    void rechargeDiamond(Map<String, String> params, RequestCallback<JSONObject> callback);

}
