/*
 * Collects the server endpoints as interface constants, evaluated once when Api is first loaded.
 * SERVER_URL comes from the system property hengji.server.url, with a built-in default. Every
 * endpoint except QINIU_IMAGE_URL is SERVER_URL plus a fixed path, so changing the property moves
 * all of them together. HttpResultHandleImpl pairs these URLs with request tags, and App derives
 * the Qiniu upload zone from SERVER_URL's authority.
 */
package com.quanoto.hengji.http;

/**
 * The properties are read only at class initialization, so setting them later has no effect on
 * these values. SHARE_URL ends in ?id= and needs the id appended; for example, id 42 gives
 * .../livevideo/share?id=42. QINIU_IMAGE_URL ends in a slash so a key can be appended directly.
 */
public interface Api {
    /**
     * 服务器的基础地址
     */
    String SERVER_URL = System.getProperty("hengji.server.url", "http://203.0.113.10");
    /**
     * 登录地址
     */
    String LOGIN_URL = SERVER_URL + "/1/user/login";
    /**
     * 当前用户信息地址
     */
    String CURRENTUSER_URL = SERVER_URL + "/1/user/currentUser";
    /**
     * 房间信息
     */
    String ROOM_URL = SERVER_URL + "/1/livevideo/lives";
    /**
     * 获取七牛上传token
     */
    String QINIU_TOKEN_URL = SERVER_URL + "/1/file/upToken0";
    /**
     * 七牛上传图片url
     */
    String QINIU_IMAGE_URL = System.getProperty("hengji.image.url", "http://images.example/");
    /**
     * 粉丝列表
     */
    String FANS_LIST_URL = SERVER_URL + "/1/user/fans";
    /**
     * 关注列表
     */
    String FOLLOWER_LIST_URL = SERVER_URL + "/1/user/follows";
    /**
     * 关注
     */
    String FOLLOW_URL = SERVER_URL + "/1/user/newfollow";
    /**
     * 取消关注
     */
    String UNFOLLOW_URL = SERVER_URL + "/1/user/unfollow";
    /**
     * 订单列表
     */
    String ORDER_LIST_URL = SERVER_URL + "/1/sys/rechargecards";
    /**
     * 充值
     */
    String RECHARGE_URL = SERVER_URL + "/1/user/recharge";
    /**
     * 申请创建
     */
    String APPLY_CREATE = SERVER_URL + "/1/user/vapply";
    /**
     * 获取申请状态
     */
    String APPLY_CREATE_INFO = SERVER_URL + "/1/user/vapply_info";
    /**
     * 进入房间
     */
    String ENTER_ROOM_TO_SERVER = SERVER_URL + "/1/livevideo/join";
    /**
     * 离开房间
     */
    String LEAVE_ROOM = SERVER_URL + "/1/livevideo/exit";
    /**
     * 解散房间
     */
    String DISSOLVE_ROOM_TO_SERVER = SERVER_URL + "/1/livevideo/stop";
    /**
     * 主播结束直播
     */
    String DISSOLVE_PARADE_TO_SERVER = SERVER_URL + "/1/livevideo/del";
    /**
     * 获取用户直播
     */
    String QUERY_USER_LIVE_URL = SERVER_URL + "/1/livevideo/olive";
    /**
     * 获取生成房间号
     */
    String ROOM_NUM = SERVER_URL + "/1/livevideo/create_room_id";
    /**
     * 心跳
     */
    String SEND_HEART_CLICK = SERVER_URL + "/1/livevideo/heartbeat";
    /**
     * 送花
     */
    String SEND_FLOWER = SERVER_URL + "/1/livevideo/lsendProps";
    /**
     * 获取用户贡献值
     */
    String CONTRIBUTION_URL = SERVER_URL + "/1/livevideo/ranking";
    /**
     * 获取直播内容
     */
    String QUERY_LIVE_URL = SERVER_URL + "/1/livevideo/ulive";
    /**
     * 分享
     */
    String SHARE_URL = SERVER_URL + "/1/livevideo/share?id=";
    /**
     * 发送数据至服务器
     */
    String SEND_DATA_TO_SERVER = SERVER_URL + "/1/livevideo/start";
    /**
     * 修改个人信息
     */
    String UPDATE_PERSONAL_INFO = SERVER_URL + "/1/user/edit";
    /**
     * 获取用户信息
     */
    String GET_MEMBER_INFO = SERVER_URL + "/1/user/info";
    /**
     * 视屏列表
     */
    String VIDEOS_URL = SERVER_URL + "/1/user/videos";
}
