package com.garmenia.caifuquan.bean;

/**
 * One picture of a goods item.
 */
public class AvaterBean {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
