/*
 * Read-only holder for an application's personal details (name, gender, mobile, id card), works,
 * type, intro and three image references named front, reverse and inhand. It has no setters or
 * constructor, so every field stays null unless written straight into the private fields, as a
 * reflective JSON parser does.
 */
package com.quanoto.hengji.bean;

public class ApplyBean {

    private String realname;
    private String gender;
    private String mobile;
    private String idcard;
    private String works;
    private String type;
    private String intro;
    private String front;
    private String reverse;
    private String inhand;

    public String getRealname() {
        return realname;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getWorks() {
        return works;
    }

    public String getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }

    public String getFront() {
        return front;
    }

    public String getReverse() {
        return reverse;
    }

    public String getInhand() {
        return inhand;
    }

}
