package com.pellalia.pictoword.bean;

/**
 * 一个VIP套餐（PWGetVipItem.ashx 的 result 项）
 */
public class VipBuyInfo {
    public String VipID;
    public String VipTitle;

    public String getVipID() {
        return VipID;
    }

    public String getVipTitle() {
        return VipTitle;
    }
}
