package com.garmenia.caifuquan.bean;

/**
 * A seller income record; datetime in unix milliseconds as text.
 */
public class IncomeDetail {
    private String money;
    private String desc;
    private String datetime;

    public String getMoney() {
        return money;
    }

    public String getDesc() {
        return desc;
    }

    public String getDatetime() {
        return datetime;
    }
}
