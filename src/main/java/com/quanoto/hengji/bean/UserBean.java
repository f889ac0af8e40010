/*
 * Serializable user profile: text fields for identity and profile plus fan, follow and video
 * counts and a long contribute total. RoomBean, FansBean, FollowBean and UserSecurity nest it, and
 * it must stay Serializable for RoomBean to serialize.
 */
package com.quanoto.hengji.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private String id;
    private String nickName;
    private String headImage;
    private String gender;
    /**
     * A raw string; Util.getAgeByBirthday takes a Date, so it must be parsed first.
     */
    private String birthday;
    private String type;
    private String signature;
    private String auth;
    private int fansCount;
    private int followCount;
    private int videoCount;
    /**
     * A long, unlike the int counters, so totals above 2^31-1 still fit.
     */
    private long contribute;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getType() {
        return type;
    }

    public String getSignature() {
        return signature;
    }

    public String getAuth() {
        return auth;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getContribute() {
        return contribute;
    }

}
