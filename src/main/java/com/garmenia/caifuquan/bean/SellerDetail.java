/*
 * Read-only holder of one shop's detail values: eight text fields with getters only, so any field
 * left unfilled reads as null.
 */
package com.garmenia.caifuquan.bean;

/**
 * Shop detail page; picturelist is a comma separated list of picture URLs.
 */
public class SellerDetail {
    private String picturelist;
    private String name;
    private String label;
    private String address;
    private String tel;
    private String businesshours;
    /**
     * lat and lon are text, so a map or distance calculation must parse them (for example with
     * Double.parseDouble) and cope with null.
     */
    private String lat;
    private String lon;

    public String getPicturelist() {
        return picturelist;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getBusinesshours() {
        return businesshours;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
