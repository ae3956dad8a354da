/*
 * Plain holder for the extras that come with the plan list. The int fields start at 0 until set,
 * so an unset WXPay reads as not available and an unset DefaultID as position 0.
 */
package com.pellalia.pictoword.bean;

/**
 * VIP套餐列表的附加信息（PWGetVipItem.ashx 的 ext）
 */
public class VipBuyExtInfo {
    // 1: 可用微信支付
    private int WXPay;
    // 默认选中的套餐位置
    private int DefaultID;
    // 头图地址
    private String Des3;
    // 说明文字
    private String Des4;

    public int getWXPay() {
        return WXPay;
    }

    public void setWXPay(int WXPay) {
        this.WXPay = WXPay;
    }

    public int getDefaultID() {
        return DefaultID;
    }

    public void setDefaultID(int DefaultID) {
        this.DefaultID = DefaultID;
    }

    public String getDes3() {
        return Des3;
    }

    public void setDes3(String Des3) {
        this.Des3 = Des3;
    }

    public String getDes4() {
        return Des4;
    }

    public void setDes4(String Des4) {
        this.Des4 = Des4;
    }
}
