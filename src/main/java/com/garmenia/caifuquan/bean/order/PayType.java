package com.garmenia.caifuquan.bean.order;

/**
 * A payment method; paycode "wxpay" or "alipay".
 */
public class PayType {
    private String id;
    private String payment;
    private String paycode;

    public String getId() {
        return id;
    }

    public String getPayment() {
        return payment;
    }

    public String getPaycode() {
        return paycode;
    }
}
