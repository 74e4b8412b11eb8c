/*
 * Read-only saved goods entry. cid identifies the saved record, gid identifies the goods, and the
 * remaining strings are shown as received.
 */
package com.garmenia.caifuquan.bean;

/**
 * A saved (collected) goods item; cid is the collection record id.
 */
public class GoodsCollect {
    private String cid;
    private String gid;
    private String avatar;
    private String name;
    private String price;
    private String wprice;

    public String getCid() {
        return cid;
    }

    public String getGid() {
        return gid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getWprice() {
        return wprice;
    }
}
