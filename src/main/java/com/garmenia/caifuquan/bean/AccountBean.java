/*
 * Holds a seller application's bank account details, all as strings. There are no setters or
 * constructor, so only reflective filling of the private fields can set them, and code that
 * receives an instance can only read it.
 */
package com.garmenia.caifuquan.bean;

/**
 * Bank account of a seller application; atype "1" = corporate account.
 */
public class AccountBean {
    private String wsid;
    private String account_id;
    private String idczimg_url;
    private String idcfimg_url;
    private String bcimg_url;
    private String bname;
    private String bbname;
    private String province;
    private String city;
    private String aname;
    /**
     * Kept as a string, so the account type check compares text, not numbers.
     */
    private String atype;
    /**
     * Stored as plain text with no masking, so it reaches any code that receives the bean.
     */
    private String idno;
    private String account_no;
    private String phone;

    public String getWsid() {
        return wsid;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getIdczimg_url() {
        return idczimg_url;
    }

    public String getIdcfimg_url() {
        return idcfimg_url;
    }

    public String getBcimg_url() {
        return bcimg_url;
    }

    public String getBname() {
        return bname;
    }

    public String getBbname() {
        return bbname;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAname() {
        return aname;
    }

    public String getAtype() {
        return atype;
    }

    public String getIdno() {
        return idno;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getPhone() {
        return phone;
    }
}
