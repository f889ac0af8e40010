/*
 * Session record for the signed-in user: id, the authmark that Util.updateUserInfo sends as
 * access-token, a user signature, the nested profile and three long amounts.
 */
package com.quanoto.hengji.bean;

public class UserSecurity {

    private String id;
    private String authmark;
    private String userSig;
    private UserBean user;
    private long balance;
    private long income;
    private long koalacoin;

    public String getId() {
        return id;
    }

    public String getAuthmark() {
        return authmark;
    }

    public String getUserSig() {
        return userSig;
    }

    public UserBean getUser() {
        return user;
    }

    public long getBalance() {
        return balance;
    }

    /**
     * balance is the only field with a setter; every other field keeps its parsed value.
     */
    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getIncome() {
        return income;
    }

    public long getKoalacoin() {
        return koalacoin;
    }

}
