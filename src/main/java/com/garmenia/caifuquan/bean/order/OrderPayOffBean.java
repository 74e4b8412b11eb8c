package com.garmenia.caifuquan.bean.order;

import java.util.List;

/**
 * Postage, promotions, coupons and points exchange (paypoint points = money yuan) of an order
 * being confirmed.
 */
public class OrderPayOffBean {
    private List<Postage> postage;
    private List<FactBean> facts;
    private List<FactBean> coupon;
    private String paypoint;
    private String money;

    public List<Postage> getPostage() {
        return postage;
    }

    public List<FactBean> getFacts() {
        return facts;
    }

    public List<FactBean> getCoupon() {
        return coupon;
    }

    public String getPaypoint() {
        return paypoint;
    }

    public String getMoney() {
        return money;
    }
}
