/*
 * Read-only order record made of a string id, a name and an int amount.
 */
package com.quanoto.hengji.bean;

public class OrderBean {

    private String id;
    private String name;
    private int amount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

}
