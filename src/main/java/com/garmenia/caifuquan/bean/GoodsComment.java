package com.garmenia.caifuquan.bean;

import java.util.ArrayList;

/**
 * Comment summary of a goods item: counts (all, satisfied, average, dissatisfied), average rating
 * and one page of comments.
 */
public class GoodsComment {
    private int ctcount;
    private int stsfct;
    private int cmnct;
    private int unstsfct;
    private String avgct;
    private ArrayList<CommentBean> cmmts;

    public int getCtcount() {
        return ctcount;
    }

    public int getStsfct() {
        return stsfct;
    }

    public int getCmnct() {
        return cmnct;
    }

    public int getUnstsfct() {
        return unstsfct;
    }

    public String getAvgct() {
        return avgct;
    }

    public ArrayList<CommentBean> getCmmts() {
        return cmmts;
    }
}
