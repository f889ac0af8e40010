/*
 * Holds one int koalacoin count, readable only through its getter.
 */
package com.quanoto.hengji.bean;

public class GroupUserDto {

    private int koalacoin;

    public int getKoalacoin() {
        return koalacoin;
    }

}
