/*
 * Wraps one UserBean under the name follow, with a getter only.
 */
package com.quanoto.hengji.bean;

public class FollowBean {

    private UserBean follow;

    public UserBean getFollow() {
        return follow;
    }

}
