package com.garmenia.caifuquan.bean;

/**
 * A banner ad: type "list" (value = category code), "detail" (value = goods id) or "link" (value =
 * URL).
 */
public class Advertise {
    private String name;
    private String image;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
