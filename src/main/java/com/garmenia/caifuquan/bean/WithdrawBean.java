/*
 * Read-only withdrawal record: name, account and amount are text, applytime a long and status an
 * int, each with a getter only; a status that was never filled reads as 0.
 */
package com.garmenia.caifuquan.bean;

/**
 * A withdrawal record; status 0-3.
 */
public class WithdrawBean {
    private String name;
    private String account;
    private String amount;
    private long applytime;
    private int status;

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getAmount() {
        return amount;
    }

    public long getApplytime() {
        return applytime;
    }

    public int getStatus() {
        return status;
    }
}
