/*
 * Plain holder for the account reply: userVipEnd is kept as the server's text and is not parsed,
 * and phone is the account's number.
 */
package com.pellalia.pictoword.bean;

/**
 * My info from PWGetMeCount.ashx: userVip above 0 means VIP until userVipEnd.
 */
public class MyInfo {

    private int userVip;
    private String userVipEnd;
    private String phone;

    public int getUserVip() {
        return userVip;
    }

    public void setUserVip(int userVip) {
        this.userVip = userVip;
    }

    public String getUserVipEnd() {
        return userVipEnd;
    }

    public void setUserVipEnd(String userVipEnd) {
        this.userVipEnd = userVipEnd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
