/*
 * Wraps one UserBean under the name fans, with a getter only.
 */
package com.quanoto.hengji.bean;

public class FansBean {

    private UserBean fans;

    public UserBean getFans() {
        return fans;
    }

}
