/*
 * Holds one goods line, with every price as a string and the quantity as an int. Being
 * Serializable lets it travel in Intent or Bundle extras. checked is transient, so neither Java
 * serialization nor Gson's default handling carries it; after a round trip it reads false.
 */
package com.garmenia.caifuquan.bean;

import java.io.Serializable;

/**
 * A goods line (list item, cart entry, order line); its Gson form is the order's gdinfo. checked
 * is the cart selection (not sent).
 */
public class Goods implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private String price;
    private String tprice;
    private String wprice;
    private String mprice;
    private String spec;
    private String specid;
    /**
     * Read-only, so it is set only when the fields are filled reflectively.
     */
    private String recid;
    private String sales;
    private String isprom;
    private String minfo;
    /**
     * An int that defaults to 0 when absent, unlike the string fields, which default to null.
     */
    private int count;
    /**
     * Transient, so the selection exists only on this instance and is lost whenever the object is
     * copied through serialization.
     */
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTprice() {
        return tprice;
    }

    public void setTprice(String tprice) {
        this.tprice = tprice;
    }

    public String getWprice() {
        return wprice;
    }

    public void setWprice(String wprice) {
        this.wprice = wprice;
    }

    public void setMprice(String mprice) {
        this.mprice = mprice;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpecid() {
        return specid;
    }

    public void setSpecid(String specid) {
        this.specid = specid;
    }

    public String getRecid() {
        return recid;
    }

    public String getSales() {
        return sales;
    }

    public String getIsprom() {
        return isprom;
    }

    public String getMinfo() {
        return minfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
