/*
 * One plan: VipID identifies it as a string, and VipTitle is the text VipItemAdapter shows in that
 * plan's row.
 */
package com.pellalia.pictoword.bean;

/**
 * 一个VIP套餐（PWGetVipItem.ashx 的 result 项）
 */
public class VipBuyInfo {
    private String VipID;
    private String VipTitle;

    public String getVipID() {
        return VipID;
    }

    public void setVipID(String VipID) {
        this.VipID = VipID;
    }

    public String getVipTitle() {
        return VipTitle;
    }

    public void setVipTitle(String VipTitle) {
        this.VipTitle = VipTitle;
    }
}
