/*
 * Order summary for list display; it is Serializable, so it can travel in an Intent or Bundle, and
 * only orderno and amount have setters.
 */
package com.garmenia.caifuquan.bean.order;

import java.io.Serializable;

/**
 * An order in the order list; time in unix seconds.
 */
public class Order implements Serializable {
    private String orderno;
    private double amount;
    private String avatar;
    /**
     * Seconds must be multiplied by 1000 before they are used as milliseconds: time 60 becomes
     * 60000 ms.
     */
    private long time;
    private int count;
    private int status;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }
}
