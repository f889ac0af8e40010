/*
 * Serializable description of a room: its owner as a nested UserBean, a group id, titles, poster,
 * status, date strings, direction, two addresses and a koalacoin count. Being Serializable lets it
 * be put whole into an Intent extra or Bundle. Serializing it only succeeds because UserBean is
 * Serializable too, or NotSerializableException would be thrown.
 */
package com.quanoto.hengji.bean;

import java.io.Serializable;

public class RoomBean implements Serializable {

    private String id;
    private UserBean user;
    private String groupId;
    private String title;
    private String subtitle;
    private String posterImg;
    /**
     * Kept as a String, so compare it as text, not as a number.
     */
    private String status;
    /**
     * Raw strings; nothing in this class parses them into dates.
     */
    private String startDate;
    private String startbjStr;
    private String createDate;
    private String intro;
    private String direction;
    private String pushurl;
    private String url;
    /**
     * An int here, while UserSecurity holds koalacoin as a long.
     */
    private int koalacoin;

    public String getId() {
        return id;
    }

    public UserBean getUser() {
        return user;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPosterImg() {
        return posterImg;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartbjStr() {
        return startbjStr;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIntro() {
        return intro;
    }

    public String getDirection() {
        return direction;
    }

    public String getPushurl() {
        return pushurl;
    }

    public String getUrl() {
        return url;
    }

    public int getKoalacoin() {
        return koalacoin;
    }

}
