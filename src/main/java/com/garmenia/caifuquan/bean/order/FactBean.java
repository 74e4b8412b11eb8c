package com.garmenia.caifuquan.bean.order;

/**
 * A promotion or coupon applicable to an order; discount in yuan.
 */
public class FactBean {
    private String actid;
    private String actname;
    private String discount;

    public String getActid() {
        return actid;
    }

    public String getActname() {
        return actname;
    }

    public String getDiscount() {
        return discount;
    }
}
