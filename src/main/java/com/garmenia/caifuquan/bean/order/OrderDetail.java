/*
 * Read-only full order for the detail view, covering consignee address, money fields, parcel
 * values, status flags and goods lines, each with a getter only. It is Serializable, so it can be
 * handed to another screen whole, but writing it only works when every Goods in gdslist is
 * Serializable too; otherwise Java throws NotSerializableException.
 */
package com.garmenia.caifuquan.bean.order;

import com.garmenia.caifuquan.bean.Goods;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Full order: address, money breakdown, parcel and goods lines; time in unix seconds, iscmted 1 =
 * commented.
 */
public class OrderDetail implements Serializable {
    private String consignee;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;
    private String orderno;
    /**
     * Money fields come in two types: amount, discount, cpdiscount and imoney are double, while
     * gdsamount, wamount, postage and integral are text, so any arithmetic across them needs
     * parsing first.
     */
    private double amount;
    private int count;
    private long time;
    private String paycode;
    private String excode;
    private String excompany;
    private String invoiceno;
    private String postscript;
    private String gdsamount;
    private String wamount;
    private String postage;
    private double discount;
    private String fact;
    private double cpdiscount;
    private double imoney;
    private String integral;
    /**
     * A missing status or iscmted reads as 0; for iscmted that is the same as not commented.
     */
    private int status;
    private int iscmted;
    /**
     * getGdslist returns this list itself, not a copy, so any change a caller makes to it shows in
     * this object.
     */
    private ArrayList<Goods> gdslist;

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderno() {
        return orderno;
    }

    public double getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getExcode() {
        return excode;
    }

    public String getExcompany() {
        return excompany;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public String getPostscript() {
        return postscript;
    }

    public String getGdsamount() {
        return gdsamount;
    }

    public String getWamount() {
        return wamount;
    }

    public String getPostage() {
        return postage;
    }

    public double getDiscount() {
        return discount;
    }

    public String getFact() {
        return fact;
    }

    public double getCpdiscount() {
        return cpdiscount;
    }

    public double getImoney() {
        return imoney;
    }

    public String getIntegral() {
        return integral;
    }

    public int getStatus() {
        return status;
    }

    public int getIscmted() {
        return iscmted;
    }

    public ArrayList<Goods> getGdslist() {
        return gdslist;
    }
}
