/*
 * Holds, as plain strings, what an order reply carries: the order id and price, the WX-prefixed
 * values, and the Partner, Seller and PrivateKey values. Nothing here is checked or converted.
 */
package com.pellalia.pictoword.bean;

/**
 * 订单的支付信息（PWAddVipOrderA.ashx 的 result）
 */
public class PayInfo {
    private String WXID;
    private String OrderID;
    private String PrivateKey;
    private String Partner;
    private String Seller;
    private String WXPartner;
    private String WXKey;
    /**
     * Price is text, so its format is whatever the server sends; nothing here turns it into a
     * number.
     */
    private String Price;

    public String getWXID() {
        return WXID;
    }

    public void setWXID(String WXID) {
        this.WXID = WXID;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String OrderID) {
        this.OrderID = OrderID;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public void setPrivateKey(String PrivateKey) {
        this.PrivateKey = PrivateKey;
    }

    public String getPartner() {
        return Partner;
    }

    public void setPartner(String Partner) {
        this.Partner = Partner;
    }

    public String getSeller() {
        return Seller;
    }

    public void setSeller(String Seller) {
        this.Seller = Seller;
    }

    public String getWXPartner() {
        return WXPartner;
    }

    public void setWXPartner(String WXPartner) {
        this.WXPartner = WXPartner;
    }

    public String getWXKey() {
        return WXKey;
    }

    public void setWXKey(String WXKey) {
        this.WXKey = WXKey;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }
}
