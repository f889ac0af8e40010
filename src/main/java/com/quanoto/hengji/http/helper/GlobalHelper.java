/*
 * Persists the logged-in user's profile through static SPUtil calls, storing each value under a
 * fixed key string. The setter and getter of one field must use the same key; renaming one side
 * makes the getter miss stored data.
 */
package com.quanoto.hengji.http.helper;

import com.quanoto.hengji.support.util.SPUtil;

/******************************************
 用户信息的本地存储
 ******************************************/
public class GlobalHelper {

    public static void setUserId(String uid) {
        SPUtil.putString("uid", uid);
    }

    /**
     * Stored under isLogin; getFirstAuto reads the same key and returns false until a value has
     * been written.
     */
    public static void setFirstAuto(boolean isLogin) {
        SPUtil.putBoolean("isLogin", isLogin);
    }

    public static boolean getFirstAuto() {
        return SPUtil.getBoolean("isLogin", false);
    }

    public static void setUserNickName(String name) {
        SPUtil.putString("nickName", name);
    }

    public static String getUserNickName() {
        return SPUtil.getString("nickName");
    }

    public static void setUserGender(String gender) {
        SPUtil.putString("gender", gender);
    }

    public static String getUserGender() {
        return SPUtil.getString("gender");
    }

    public static void setUserAge(String age) {
        SPUtil.putString("age", age);
    }

    public static String getUserAge() {
        return SPUtil.getString("age");
    }

    /**
     * The key matches the header name that VolleyRequestUtils sends, but requests take their token
     * from App's UserSecurity, not from here.
     */
    public static void setUserAccessToken(String accessToken) {
        SPUtil.putString("access-token", accessToken);
    }

    public static String getUserAccessToken() {
        return SPUtil.getString("access-token");
    }

    public static void setUserHeadImage(String image) {
        SPUtil.putString("headImage", image);
    }

    public static String getUserHeadImage() {
        return SPUtil.getString("headImage");
    }

    public static void setUserSignature(String signature) {
        SPUtil.putString("signature", signature);
    }

    public static String getUserSignature() {
        return SPUtil.getString("signature");
    }
}
