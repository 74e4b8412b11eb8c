/*
 * Read-only record of a seller's shop application. It has sixteen private String fields, each with
 * a getter and none with a setter or constructor argument, so values only come from code that
 * fills fields directly, and a field never filled reads as null.
 */
package com.garmenia.caifuquan.bean;

/**
 * Shop details of a seller application.
 */
public class SellerBean {
    /**
     * Every value here is text, ids included, so callers that need a number must parse it.
     */
    private String wsid;
    private String wimg_url;
    private String bname;
    private String address;
    private String blimg_url;
    private String blname;
    private String lperson;
    private String usccode;
    private String province;
    private String city;
    private String district;
    /**
     * district and districtid are separate text fields; province and city have no id field in this
     * record.
     */
    private String districtid;
    private String itype1;
    private String itype2;
    private String itype3;
    private String itypeid;

    public String getWsid() {
        return wsid;
    }

    public String getWimg_url() {
        return wimg_url;
    }

    public String getBname() {
        return bname;
    }

    public String getAddress() {
        return address;
    }

    public String getBlimg_url() {
        return blimg_url;
    }

    public String getBlname() {
        return blname;
    }

    public String getLperson() {
        return lperson;
    }

    public String getUsccode() {
        return usccode;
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

    public String getDistrictid() {
        return districtid;
    }

    public String getItype1() {
        return itype1;
    }

    public String getItype2() {
        return itype2;
    }

    public String getItype3() {
        return itype3;
    }

    public String getItypeid() {
        return itypeid;
    }
}
