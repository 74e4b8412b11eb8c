/*
 * Describes where a home category block's image leads and which pictures it shows. Name, type and
 * value have setters, so code can adjust the link, while both picture URLs are read-only and set
 * only when the fields are filled reflectively.
 */
package com.garmenia.caifuquan.bean;

/**
 * Image of a home category block; type/value as in Advertise.
 */
public class CategoryImage {
    private String name;
    private String type;
    private String value;
    private String avatar;
    private String square_avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSquare_avatar() {
        return square_avatar;
    }
}
