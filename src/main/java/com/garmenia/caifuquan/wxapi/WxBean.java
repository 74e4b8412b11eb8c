/*
 * Holds the fields of a WeChat prepay request as Gson reads them from the server's JSON reply;
 * there are no setters, so the values are filled in when the JSON is parsed.
 */
package com.garmenia.caifuquan.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat prepay parameters from wxprepay.action, already signed by the server.
 */
public class WxBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key "package" is a Java keyword and cannot be a field name, so it is mapped to
     * packageValue and read back through getPackage().
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    /**
     * The timestamp is kept as the string the server sent.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
