/*
 * One history record whose amount, description and time stay as unparsed strings.
 */
package com.garmenia.caifuquan.bean;

/**
 * One wallet (wcash) or withdraw-limit record.
 */
public class CashHistory {
    private String amount;
    private String desc;
    private String time;

    public String getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }
}
