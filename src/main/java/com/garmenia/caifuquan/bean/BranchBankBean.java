/*
 * Holds one branch bank name; read-only, so filled only reflectively.
 */
package com.garmenia.caifuquan.bean;

public class BranchBankBean {
    private String branchbank;

    public String getBranchbank() {
        return branchbank;
    }
}
