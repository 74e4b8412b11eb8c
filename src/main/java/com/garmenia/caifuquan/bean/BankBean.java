/*
 * Holds one bank name as a string, readable and writable.
 */
package com.garmenia.caifuquan.bean;

public class BankBean {
    private String bank;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }
}
