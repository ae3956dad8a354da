package com.pellalia.pictoword.bean;

/**
 * 订单的支付信息（PWAddVipOrderA.ashx 的 result）
 */
public class PayInfo {
    public String WXID;
    public String OrderID;
    public String PrivateKey;
    public String Partner;
    public String Seller;
    public String WXPartner;
    public String WXKey;
    public String Price;

    public String getWXID() {
        return WXID;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public String getPartner() {
        return Partner;
    }

    public String getSeller() {
        return Seller;
    }

    public String getWXPartner() {
        return WXPartner;
    }

    public String getWXKey() {
        return WXKey;
    }

    public String getPrice() {
        return Price;
    }
}
