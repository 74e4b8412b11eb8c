/*
 * Read-only goods entry in a home category block, holding an id, a name, an image and four price
 * strings. No code sets them, so they come only from reflective filling.
 */
package com.garmenia.caifuquan.bean;

public class CategoryItem {
    private String id;
    private String avatar;
    private String name;
    private String mprice;
    private String tprice;
    private String price;
    private String wprice;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getMprice() {
        return mprice;
    }

    public String getTprice() {
        return tprice;
    }

    public String getPrice() {
        return price;
    }

    public String getWprice() {
        return wprice;
    }
}
