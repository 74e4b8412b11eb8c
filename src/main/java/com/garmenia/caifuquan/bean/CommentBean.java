/*
 * Holds one goods comment. The fields filled by the server have getters only, while the text,
 * rating and goods have setters so the app can build a comment locally.
 */
package com.garmenia.caifuquan.bean;

/**
 * A goods comment: time in unix seconds, ct = rating 1-5. goods is only used locally when writing
 * comments.
 */
public class CommentBean {
    private String nkname;
    /**
     * A string, so it must be parsed before it can be formatted as a date.
     */
    private String time;
    private String gdsattr;
    private String avatar;
    private String cmmt;
    /**
     * A string, so it needs parsing before it can be compared or averaged.
     */
    private String ct;
    private Goods goods;

    public String getNkname() {
        return nkname;
    }

    public String getTime() {
        return time;
    }

    public String getGdsattr() {
        return gdsattr;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCmmt() {
        return cmmt;
    }

    public void setCmmt(String cmmt) {
        this.cmmt = cmmt;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
