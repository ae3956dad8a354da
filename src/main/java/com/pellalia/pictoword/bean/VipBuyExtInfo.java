package com.pellalia.pictoword.bean;

/**
 * VIP套餐列表的附加信息（PWGetVipItem.ashx 的 ext）
 */
public class VipBuyExtInfo {
    // 1: 可用微信支付
    public int WXPay;
    // 默认选中的套餐位置
    public int DefaultID;
    // 头图地址
    public String Des3;
    // 说明文字
    public String Des4;

    public int getWXPay() {
        return WXPay;
    }

    public int getDefaultID() {
        return DefaultID;
    }

    public String getDes3() {
        return Des3;
    }

    public String getDes4() {
        return Des4;
    }
}
