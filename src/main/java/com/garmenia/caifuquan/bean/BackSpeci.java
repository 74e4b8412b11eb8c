package com.garmenia.caifuquan.bean;

/**
 * A chosen spec value of a goods item (sent back as the specid list when adding to the cart).
 */
public class BackSpeci {
    private String name;
    private String value;
    private String specid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSpecid() {
        return specid;
    }

    public void setSpecid(String specid) {
        this.specid = specid;
    }
}
