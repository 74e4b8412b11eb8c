/*
 * Write-only order line with four setters and no getters, so its values leave the object only
 * through code that reads fields directly; count is an int, while amount, id and specid are text.
 */
package com.garmenia.caifuquan.bean.order;

/**
 * One order line as sent to factinfo.action (gdsinfo).
 */
public class GoodsOffBean {
    private String amount;
    private String id;
    private String specid;
    private int count;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSpecid(String specid) {
        this.specid = specid;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
